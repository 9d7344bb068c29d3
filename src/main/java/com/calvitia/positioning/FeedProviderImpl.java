/*
 * Serves a property's campaign feeds from the repository's downloaded package data. Each public
 * method does its repository read on the given executor and posts its result through a main-looper
 * handler, so callbacks run on the main thread. setFeedView turns the feeds that are running now
 * and linked to one entity into a RecyclerView adapter, and a row tap calls performActionOnFeed,
 * which resolves the campaign's linked entity. getFeedByPropertyCampaignId finds one feed by its
 * campaign id.
 */
package com.calvitia.positioning;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.positioning.core.PropertyRepository;
import com.calvitia.positioning.core.models.internal.PropertyData;
import com.calvitia.positioning.core.models.marketing.Feed;
import com.calvitia.positioning.coreObjects.Entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.function.Consumer;

/**
 * The campaign feeds of the downloaded property packages; a feed leads to its entity. Results are
 * handed over on the main thread.
 */
public class FeedProviderImpl implements CoreApi.FeedProvider {
    private final PropertyRepository repository;
    private final ExecutorService executor;
    /**
     * Bound to the main looper, so posted callbacks run on the main thread whichever thread built
     * this provider.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public FeedProviderImpl(PropertyRepository repository, ExecutorService executor) {
        this.repository = repository;
        this.executor = executor;
    }

    @Override
    public void setFeedView(Context context, Entity entity, Consumer<Entity> onEntitySelected,
                            Consumer<RecyclerView.Adapter<?>> onFeedView) {
        // The repository read may parse a package file from disk, so it runs off the calling
        // thread.
        executor.execute(() -> {
            PropertyData data = repository.getData(entity.getPropertyId());
            List<Feed> feeds = new ArrayList<>();
            Date now = new Date();
            if (data != null) {
                for (Feed feed : data.feeds) {
                    // A feed runs when now lies within its start and end dates, bounds included; a
                    // missing date leaves that side open.
                    boolean running = (feed.startDate == null || !now.before(feed.startDate))
                            && (feed.endDate == null || !now.after(feed.endDate));
                    // Keeps only feeds whose campaign is linked to this entity in the package's
                    // campaign-to-entity map.
                    if (running && data.feedEntityIds.get(feed.campaignId) == entity.getEntityId()) feeds.add(feed);
                }
            }
            // An empty result is handed over as a null adapter rather than an empty one, so the
            // caller can tell there is nothing to show; each row tap resolves the campaign's
            // entity and hands it to onEntitySelected.
            mainHandler.post(() -> onFeedView.accept(feeds.isEmpty() ? null : new FeedAdapter(feeds,
                    feed -> performActionOnFeed(entity.getPropertyId(), feed.campaignId, onEntitySelected))));
        });
    }

    @Override
    public void getFeedByPropertyCampaignId(int propertyId, String campaignId, Consumer<Feed> result) {
        executor.execute(() -> {
            PropertyData data = repository.getData(propertyId);
            Feed found = null;
            if (data != null) {
                for (Feed feed : data.feeds) {
                    // There is no break, so when several feeds share the campaign id the last one
                    // wins.
                    if (feed.campaignId.equals(campaignId)) found = feed;
                }
            }
            // Copied into an effectively final local so the posted lambda can capture it.
            Feed feed = found;
            // When the property has no data or no feed matches, the consumer is never called.
            if (feed != null) mainHandler.post(() -> result.accept(feed));
        });
    }

    @Override
    public void performActionOnFeed(int propertyId, String campaignId, Consumer<Entity> result) {
        executor.execute(() -> {
            PropertyData data = repository.getData(propertyId);
            // Null at either step (no package data, campaign not linked, entity id missing from
            // entities) hands null to the consumer; unlike the feed lookup, the consumer is always
            // called.
            Integer entityId = data == null ? null : data.feedEntityIds.get(campaignId);
            Entity entity = entityId == null ? null : data.entities.get(entityId);
            mainHandler.post(() -> result.accept(entity));
        });
    }

    /** One row per feed: headline, title and description; a tap runs the feed's action. */
    private static class FeedAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Feed> feeds;
        private final Consumer<Feed> onTap;

        FeedAdapter(List<Feed> feeds, Consumer<Feed> onTap) {
            this.feeds = feeds;
            this.onTap = onTap;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Rows are plain text views built in code with 12 dp padding; at density 2.0 the
            // padding rounds to 24 pixels.
            TextView view = new TextView(parent.getContext());
            int padding = Math.round(12 * parent.getResources().getDisplayMetrics().density);
            view.setPadding(padding, padding, padding, padding);
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            Feed feed = feeds.get(position);
            ((TextView) holder.itemView).setText(feed.headline + "\n" + feed.title + "\n" + feed.description);
            // The listener is set again on each bind because a recycled view still holds the
            // previous feed's listener.
            holder.itemView.setOnClickListener(v -> onTap.accept(feed));
        }

        @Override
        public int getItemCount() {
            return feeds.size();
        }
    }
}
