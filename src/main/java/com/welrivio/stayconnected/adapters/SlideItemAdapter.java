/*
 * Binds a list of slides to a ViewPager2, one page per SlideShowItem, and each page loads its
 * image URL with Picasso into a rounded image view. Tapping a page opens that slide's link through
 * an ACTION_VIEW intent and does nothing when the link is empty. The list passed at construction
 * is read directly on every bind and click.
 */
package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.makeramen.roundedimageview.RoundedImageView;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.SlideShowItem;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SlideItemAdapter extends RecyclerView.Adapter<SlideItemAdapter.SliderViewHolder> {

    private List<SlideShowItem> sliderItems;
    private ViewPager2 viewPager2;
    private Context context;

    public SlideItemAdapter(List<SlideShowItem> sliderItems, ViewPager2 viewPager2){
        this.sliderItems = sliderItems;
        this.viewPager2 = viewPager2;
    }

    @NonNull
    @Override
    public SlideItemAdapter.SliderViewHolder onCreateViewHolder(@NonNull ViewGroup parent,
                                                                int viewType) {
        context = parent.getContext();
        return new SliderViewHolder(   LayoutInflater.from(parent.getContext()).inflate(R.layout.slide_container_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull SlideItemAdapter.SliderViewHolder holder, int position) {
        holder.setImages(sliderItems.get(position));


    }

    @Override
    public int getItemCount() {
        return sliderItems.size();
    }

    class SliderViewHolder extends RecyclerView.ViewHolder{
        private RoundedImageView imageView;
        public SliderViewHolder(@NonNull View itemView) {
            super(itemView);

            imageView = itemView.findViewById(R.id.imageSlide);
            imageView.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read at click time because a holder is rebound to
                            // different slides as pages are recycled.
                            int position = getAdapterPosition();
                            SlideShowItem slideShow = sliderItems.get(position);

                            if(!slideShow.getLinkTop().isEmpty())
                            {
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setData(Uri.parse(slideShow.getLinkTop()));
                                // The system chooses the app that handles the link's URI; the
                                // tapped view supplies the context used to start it.
                                view.getContext().startActivity(intent);
                            }
                        }
                    }
            );
        }

        void setImages(SlideShowItem sliderItem){
            String imageURL = sliderItem.getUrl();
                Picasso.get()
                        .load(imageURL)
                        .into(imageView);


        }
    }
}
