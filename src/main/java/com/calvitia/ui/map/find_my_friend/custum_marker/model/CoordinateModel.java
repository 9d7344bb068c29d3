/*
 * Mutable holder for an integer X and Y position, created empty or with both values and changed
 * through its setters.
 */
package com.calvitia.ui.map.find_my_friend.custum_marker.model;

public class CoordinateModel {

    private int posX;
    private int posY;

    public CoordinateModel() {
    }

    public CoordinateModel(int posX, int posY) {
        this.posX = posX;
        this.posY = posY;
    }

    public int getPosX() {
        return posX;
    }

    public void setPosX(int posX) {
        this.posX = posX;
    }

    public int getPosY() {
        return posY;
    }

    public void setPosY(int posY) {
        this.posY = posY;
    }
}
