/*
 * Adapts a list of tags into rows of a RecyclerView, each showing an icon, a title and how long
 * ago the tag was last updated. The owner passes a listener at construction and swaps in data
 * through setTagsList, which triggers a full rebind. Each view holder receives that same listener
 * and sends row, edit and delete taps back to it with the tag and its current adapter position.
 */
package com.calvitia.ui.map.tags.adapters;

import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.calvitia.ui.R;
import com.calvitia.ui.data.local.db.repositories.tags.Tag;
import com.calvitia.ui.databinding.TagItemViewBinding;

import java.util.ArrayList;
import java.util.List;

public class TagListAdapter extends RecyclerView.Adapter<TagListAdapter.TagViewHolder> {

    /**
     * Starts empty so getItemCount returns 0 before any list is supplied; setTagsList keeps the
     * caller's list reference and does not copy it.
     */
    private List<Tag> tags = new ArrayList<>();
    /**
     * Created lazily from the first parent's context and reused for all later rows.
     */
    private LayoutInflater inflater;

    private TagListAdapterListener listener;

    public interface TagListAdapterListener {
        void onItemClick(Tag tag, int position);
        void onEditClicked(Tag tag, int adapterPosition);

        void onDeleteClicked(Tag tag, int adapterPosition);
    }

    public TagListAdapter(TagListAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Passing null is tolerated by getItemCount, which then reports zero rows;
     * notifyDataSetChanged rebinds every visible row because no finer change information is given.
     */
    public void setTagsList(List<Tag> tags) {
        this.tags = tags;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public TagViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (inflater == null) {
            inflater = LayoutInflater.from(parent.getContext());
        }
        // attachToParent is false because RecyclerView adds the row view itself.
        TagItemViewBinding binding = DataBindingUtil.inflate(inflater, R.layout.tag_item_view, parent, false);
        return new TagViewHolder(binding, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull TagViewHolder holder, int position) {
        holder.bind(tags.get(position));
    }

    @Override
    public int getItemCount() {
        // Guards against a null list set through setTagsList.
        return tags != null ? tags.size() : 0;
    }


    /**
     * Static so it holds no reference to the adapter; the listener it needs is passed in
     * explicitly.
     */
    static class TagViewHolder extends RecyclerView.ViewHolder {

        private TagItemViewBinding binding;
        private final TagListAdapter.TagListAdapterListener listener;

        TagViewHolder(TagItemViewBinding binding,  TagListAdapter.TagListAdapterListener listener) {
            super(binding.getRoot());
            this.binding = binding;
            this.listener = listener;
        }

        public final void bind(final Tag tag) {
            // Every case, including unknown types, sets the same icon, so all tags currently look
            // alike; a null type would throw NullPointerException from the string switch.
            switch (tag.getTagType()) {
                case "type1": {
                    binding.tagItemIcon.setImageResource(R.drawable.ic_icon_tag);
                }
                break;
                case "type2":
                    binding.tagItemIcon.setImageResource(R.drawable.ic_icon_tag);
                    break;
                case "type3":
                    binding.tagItemIcon.setImageResource(R.drawable.ic_icon_tag);
                    break;
                case "type4":
                    binding.tagItemIcon.setImageResource(R.drawable.ic_icon_tag);
                    break;
                case "default":
                    binding.tagItemIcon.setImageResource(R.drawable.ic_icon_tag);
                    break;
                default:
                    binding.tagItemIcon.setImageResource(R.drawable.ic_icon_tag);
            }

            binding.tagItemTitle.setText(tag.getTitle());
            // The timestamp is read as epoch milliseconds and shown relative to now, for example
            // "5 minutes ago".
            CharSequence lastUpdated =  DateUtils.getRelativeTimeSpanString(tag.getLastUpdatedTimeStamp());
            binding.tagItemSubtitle.setText(lastUpdated);
            binding.getRoot().setOnClickListener((view) -> {
                // The position is read when the click happens, not at bind time, so it follows
                // later moves; it can be RecyclerView.NO_POSITION if the row is being removed.
                listener.onItemClick(tag,  getAbsoluteAdapterPosition());
            });

            binding.btnEdit.setOnClickListener((view) -> {
                listener.onEditClicked(tag, getAbsoluteAdapterPosition());
            });

            binding.btnDelete.setOnClickListener((view) -> {
                listener.onDeleteClicked(tag, getAbsoluteAdapterPosition());
            });
        }
    }
}
