/*
 * Wraps a base RecyclerView adapter and inserts full-width header rows between its items, in a
 * grid whose RecyclerView already has a GridLayoutManager. setSections fixes where the headers go.
 * positionToSectionedPosition and sectionedPositionToPosition then translate between the base
 * adapter's positions and the combined list, and the bind, view-type and id callbacks use them to
 * forward item work to the base adapter. A data observer on the base adapter re-announces its
 * change events in combined positions. Each header takes one of three forms: a thin separator, a
 * title with an optional school image loaded by Picasso, or a fixed image plus a slideshow fetched
 * through WebService.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.District;
import com.welrivio.stayconnected.data.SlideShowItem;
import com.welrivio.stayconnected.service.IWebServiceCallback;
import com.welrivio.stayconnected.service.WebService;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

public class SectionedGridRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Supplies the non-header rows; it is always called with its own positions and its own view
     * types.
     */
    private final RecyclerView.Adapter mBaseAdapter;
    private final Context mContext;
    private int mHeaderTextColor;
    private int mSectionResourceId;
    private int mTextResourceId;
    private int mImageViewResourceId;
    private int mSchoolImageViewResourceId;
    private int mSchoolNameImageContainerResourceId;
    /**
     * Headers are keyed by their position in the combined list, so a lookup at a position doubles
     * as the header test; only setSections rebuilds this.
     */
    private SparseArray<Section> mSections = new SparseArray<Section>();

    private static final int SECTION_TYPE = 0;

    /**
     * False while the base adapter is empty, which makes getItemCount report zero so headers never
     * show on their own.
     */
    private boolean mValid = true;

    public SectionedGridRecyclerViewAdapter(Context context, int sectionResourceId, int textResourceId, int headerTextColor, int imageViewResourceId, int schoolImageViewResourceId, int schoolNameImageContainerResourceId, RecyclerView recyclerView, RecyclerView.Adapter baseAdapter) {
        mSectionResourceId = sectionResourceId;
        mTextResourceId = textResourceId;
        mBaseAdapter = baseAdapter;
        mContext = context;
        mImageViewResourceId = imageViewResourceId;
        mSchoolImageViewResourceId = schoolImageViewResourceId;
        mHeaderTextColor = headerTextColor;
        mSchoolNameImageContainerResourceId = schoolNameImageContainerResourceId;

        // Each base event first recomputes mValid and is then re-announced with positions
        // translated into the combined list, so the RecyclerView updates the matching rows.
        mBaseAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                // A range that spans a header also refreshes the header rows between its items.
                int start = positionToSectionedPosition(positionStart);
                notifyItemRangeChanged(start, positionToSectionedPosition(positionStart + itemCount - 1) - start + 1);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeInserted(positionToSectionedPosition(positionStart), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                mValid = mBaseAdapter.getItemCount() > 0;
                notifyItemRangeRemoved(positionToSectionedPosition(positionStart), itemCount);
            }
        });

        // The cast requires a GridLayoutManager to be set on the RecyclerView before this
        // constructor runs. The span lookup installed here reads mSections on every call, so it
        // follows later setSections calls.
        final GridLayoutManager layoutManager = (GridLayoutManager) (recyclerView.getLayoutManager());
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            // Section headers span the full row
            @Override
            public int getSpanSize(int position) {
                return isSectionHeaderPosition(position) ? layoutManager.getSpanCount() : 1;
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Headers use type 0, and base types arrive shifted up by one (see getItemViewType), so
        // subtracting one hands the base adapter its own type back.
        if (viewType == SECTION_TYPE) {
            final View view = LayoutInflater.from(mContext).inflate(mSectionResourceId, parent, false);
            return new SectionViewHolder(view, mTextResourceId, mImageViewResourceId, mSchoolImageViewResourceId, mSchoolNameImageContainerResourceId, R.id.viewPagerImageSlider);
        } else {
            return mBaseAdapter.onCreateViewHolder(parent, viewType - 1);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        // The selected district is read at bind time and captured by the slideshow callback, which
        // later builds slide URLs from it.
        District selected = Common.getSelectedDistrict();
        if (isSectionHeaderPosition(position)) {
            final SectionViewHolder sectionViewHolder = (SectionViewHolder) holder;
            Section section = mSections.get(position);
            // Holders are recycled between header forms, so alpha and visibility are reset here
            // before one form is chosen.
            sectionViewHolder.schoolNameImageContainer.setAlpha(1F);
            sectionViewHolder.schoolNameImageContainer.setVisibility(View.VISIBLE);
            sectionViewHolder.schoolImage.setVisibility(View.VISIBLE);
            sectionViewHolder.image.setVisibility(View.VISIBLE);
            ViewGroup.LayoutParams lparams = sectionViewHolder.schoolNameImageContainer.getLayoutParams();
            // Separator form: no usable title and no school image. Position 0 never takes this
            // branch and always gets a full header.
            if (Common.isNullOrWhitespace(section.getTitle()) && section.schoolImageUrl == null && position != 0) {
                sectionViewHolder.schoolImage.setVisibility(View.GONE);
                sectionViewHolder.image.setVisibility(View.GONE);
                sectionViewHolder.schoolNameImageContainer.setVisibility(View.VISIBLE);
                sectionViewHolder.schoolNameImageContainer.setAlpha(0.2F);
                // The height is in raw pixels, so the separator is 10 px tall at every screen
                // density.
                lparams.height = 10;
                sectionViewHolder.schoolNameImageContainer.setLayoutParams(lparams);
            } else {


                // Full headers are 40 dp tall, converted to pixels for this display; for example,
                // 40 dp becomes 80 px at a density of 2.0.
                lparams.height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40, mContext.getResources().getDisplayMetrics());
                sectionViewHolder.schoolNameImageContainer.setLayoutParams(lparams);
                //Pick one or the other.  TextView or block with image
                if (section.getTitle() != null) {
                    sectionViewHolder.title.setText(section.title);
                    sectionViewHolder.schoolNameImageContainer.setVisibility(View.VISIBLE);
                    sectionViewHolder.title.setTextColor(mHeaderTextColor);
                    sectionViewHolder.image.setVisibility(View.GONE);
                    // A recycled holder may still have a school image load in flight for an
                    // earlier header, and cancelling it stops that image from landing after this
                    // one is set.
                    Picasso.get().cancelRequest(sectionViewHolder.schoolImage);
                    if (section.schoolImageUrl != null) {
                        Picasso.get().load(section.schoolImageUrl)
                                .error(R.drawable.school_image_placeholder)
                                .placeholder(R.drawable.school_image_placeholder)
                                .into(sectionViewHolder.schoolImage);
                    } else {
                        sectionViewHolder.schoolImage.setVisibility(View.GONE);
                    }
                    // An empty, non-null title on the top header hides the title container. A null
                    // title goes to the image form instead.
                    if (section.title.length() == 0 && position == 0) {
                        sectionViewHolder.schoolNameImageContainer.setVisibility(View.GONE);
                    }
                } else {
                    // Image form, chosen only when the title is null: a fixed drawable is shown
                    // and the title container is hidden.
                    sectionViewHolder.image.setImageResource(section.imageResourceId);
                    sectionViewHolder.image.setVisibility(View.VISIBLE);
                    sectionViewHolder.schoolNameImageContainer.setVisibility(View.GONE);
                    // While the district enables slideshows, each bind of this header starts a new
                    // request. A failed request leaves the slideshow as it was, and no progress
                    // bar or retry button is attached.
                    if (selected.getShowSlideShow()) {
                        WebService.getSlideShowById(selected.getSlideShowId(), new IWebServiceCallback<SlideShowItem[]>() {
                            @Override
                            public ProgressBar getProgressbar() {
                                return null;
                            }

                            @Override
                            public Button getRetryButton() {
                                return null;
                            }

                            @Override
                            public void onErrorResponse() {
                            }

                            @Override
                            public void onResponse(SlideShowItem[] response) {
                                // Each slide path from the service is joined to the district URL
                                // by plain concatenation, with no separator added; the link is
                                // copied unchanged.
                                List<SlideShowItem> newCollection = new ArrayList<SlideShowItem>();
                                for (SlideShowItem data : response) {
                                    String fullSliderUrl = selected.getUrl() + data.getUrl();
                                    String linkTop = data.getLinkTop();
                                    newCollection.add(new SlideShowItem(fullSliderUrl, linkTop));
                                }
                                // Writes to the holder captured at bind time, replacing its
                                // ViewPager2 adapter with a fresh one for the received slides.
                                sectionViewHolder.slideshow.setAdapter(new SlideItemAdapter(newCollection, sectionViewHolder.slideshow));
                            }
                        });
                    }
                }
            }
        } else {
            mBaseAdapter.onBindViewHolder(holder, sectionedPositionToPosition(position));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Header rows report 0, and every base type is shifted up by one so it cannot equal
        // SECTION_TYPE; onCreateViewHolder undoes the shift.
        return isSectionHeaderPosition(position)
                ? SECTION_TYPE
                : mBaseAdapter.getItemViewType(sectionedPositionToPosition(position)) + 1;
    }

    /**
     * Holds a header's views, looked up once from ids passed in by the adapter. The slideshow id
     * is fixed to R.id.viewPagerImageSlider.
     */
    public static class SectionViewHolder extends RecyclerView.ViewHolder {
        public ImageView image;
        public TextView title;
        ViewPager2 slideshow;
        ImageView schoolImage;
        LinearLayout schoolNameImageContainer;

        SectionViewHolder(View view, int textResourceId, int imageViewResourceId, int schoolImageViewResourceId, int schoolNameImageContainerResourceId, int viewPagerImageSliderId) {
            super(view);
            title = view.findViewById(textResourceId);
            image = view.findViewById(imageViewResourceId);
            schoolImage = view.findViewById(schoolImageViewResourceId);
            schoolNameImageContainer = view.findViewById(schoolNameImageContainerResourceId);
            slideshow = view.findViewById(viewPagerImageSliderId);

        }
    }

    /**
     * One header. firstPosition is the base-adapter position of the first item below it. A null
     * title selects the image form in onBindViewHolder, while an empty title does not.
     */
    public static class Section {
        int firstPosition;
        /**
         * Position of the header in the combined list; set by setSections, not by the constructor.
         */
        int sectionedPosition;
        CharSequence title;
        String schoolImageUrl;
        int imageResourceId;

        public Section(int firstPosition, CharSequence title, int imageResourceId, String schoolImageUrl) {
            this.firstPosition = firstPosition;
            this.title = title;
            this.schoolImageUrl = schoolImageUrl;
            this.imageResourceId = imageResourceId;
        }

        public CharSequence getTitle() {
            return title;
        }
    }

    public void setSections(Section[] sections) {
        mSections.clear();

        // Sorts the caller's array in place by firstPosition, so the loop below assigns offsets in
        // list order and appends SparseArray keys in ascending order.
        Arrays.sort(sections, new Comparator<Section>() {
            @Override
            public int compare(Section o, Section o1) {
                return (o.firstPosition == o1.firstPosition)
                        ? 0
                        : ((o.firstPosition < o1.firstPosition) ? -1 : 1);
            }
        });

        int offset = 0;
        for (Section section : sections) {
            // Each header is pushed down by the headers before it, so firstPositions 0 and 3 give
            // sectioned positions 0 and 4. Two sections with the same firstPosition land on
            // consecutive rows.
            section.sectionedPosition = section.firstPosition + offset;
            mSections.append(section.sectionedPosition, section);
            ++offset;
        }

        notifyDataSetChanged();
    }

    /**
     * Adds the number of headers whose first item is at or before position. With headers at
     * firstPositions 0 and 3, base position 2 maps to 3 and base position 3 maps to 5. The early
     * break relies on mSections being in ascending order.
     */
    public int positionToSectionedPosition(int position) {
        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).firstPosition > position) {
                break;
            }
            ++offset;
        }
        return position + offset;
    }

    /**
     * Reverses positionToSectionedPosition by subtracting one for each header at or above the row,
     * so sectioned position 5 in the example above maps back to 3. Header rows have no base
     * position and return NO_POSITION.
     */
    private int sectionedPositionToPosition(int sectionedPosition) {
        if (isSectionHeaderPosition(sectionedPosition)) {
            return RecyclerView.NO_POSITION;
        }

        int offset = 0;
        for (int i = 0; i < mSections.size(); i++) {
            if (mSections.valueAt(i).sectionedPosition > sectionedPosition) {
                break;
            }
            --offset;
        }
        return sectionedPosition + offset;
    }

    private boolean isSectionHeaderPosition(int position) {
        return mSections.get(position) != null;
    }

    @Override
    public long getItemId(int position) {
        // Header ids count down from Integer.MAX_VALUE by the header's index, so the first header
        // gets MAX_VALUE and the second MAX_VALUE - 1; item ids come from the base adapter.
        return isSectionHeaderPosition(position)
                ? Integer.MAX_VALUE - mSections.indexOfKey(position)
                : mBaseAdapter.getItemId(sectionedPositionToPosition(position));
    }

    @Override
    public int getItemCount() {
        // Rows are the base items plus the headers, so 10 items and 2 headers give 12; the count
        // is zero while the base adapter is empty.
        return (mValid ? mBaseAdapter.getItemCount() + mSections.size() : 0);
    }

}
