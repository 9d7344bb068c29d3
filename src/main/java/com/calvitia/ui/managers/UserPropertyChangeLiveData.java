/*
 * Holds one shared LiveData that emits only when the user's inside or outdoor state actually
 * changes. goInside and goOutdoor compare the request with currentTransition and post a new value
 * only when it differs. The state starts as outdoors without posting, so observers receive nothing
 * until the first real change.
 */
package com.calvitia.ui.managers;

import androidx.lifecycle.LiveData;

import java.util.Objects;

/**
 * A "singleton" LiveData that posts transitions of the user going inside a property
 * or back outdoors.
 */
public class UserPropertyChangeLiveData extends LiveData<UserPropertyChangeLiveData.Transition>
{
    /**
     * Updated before each post, so the duplicate checks compare against the latest request even if
     * postValue has not yet delivered it.
     */
    public Transition currentTransition = new TransitionOutside();

    private static UserPropertyChangeLiveData instance;

    private UserPropertyChangeLiveData() {
    }

    public static synchronized UserPropertyChangeLiveData getInstance()
    {
        if (null == instance) {
            instance = new UserPropertyChangeLiveData();
        }
        return instance;
    }

    public void goInside(int propertyID)
    {
        TransitionInside transitionInside = new TransitionInside(propertyID);
        // Equality is by property id. For example, after goInside(5), another goInside(5) is
        // ignored, but goInside(7) posts.
        if (currentTransition.equals(transitionInside)) {
            return;
        }
        currentTransition = transitionInside;
        // postValue may be called off the main thread. If several posts happen before the main
        // thread runs, observers see only the last one.
        postValue(transitionInside);
    }

    public void goOutdoor()
    {
        if (currentTransition instanceof TransitionOutside) {
            return;
        } else {
            // Assigns the new state and posts it in one expression.
            postValue(currentTransition = new TransitionOutside());
        }
    }

    interface Transition {
    }


    public static class TransitionInside implements Transition
    {
        int propertyID;

        public TransitionInside(int propertyID) {
            this.propertyID = propertyID;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) return true;
            if (!(obj instanceof TransitionInside)) return false;
            TransitionInside that = (TransitionInside) obj;
            return propertyID == that.propertyID;
        }

        @Override
        public int hashCode()
        {
            return Objects.hash(propertyID);
        }
    }

    public static class TransitionOutside implements Transition
    {

        @Override
        public boolean equals(Object obj)
        {
            // Every TransitionOutside equals every other one, so goInside after any outdoor state
            // always posts.
            return obj instanceof TransitionOutside;
        }

    }
}
