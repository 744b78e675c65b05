package com.welrivio.stayconnected.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrivio.stayconnected.Common;
import com.welrivio.stayconnected.R;
import com.welrivio.stayconnected.data.Staff;
import com.squareup.picasso.Picasso;

/**
 * Staff list whose filter accepts constraints of the form "schoolId:name".
 */
public class StaffListAdapter extends FilterableAdapter<Staff, StaffListAdapter.StaffSearch>
{
    private Context mContext;

    public StaffListAdapter(Context context)
    {
        // Passes 0 as the resource id because getView inflates staff_list_item itself.
        super(context, 0);
        mContext = context;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View vi = convertView;
        if(vi == null){
            LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            vi = inflater.inflate(R.layout.staff_list_item, null);

        }

        Staff item = getItem(position);

        // The holder is cached in the view tag, so findViewById runs once per row view.
        ViewHolder holder = ViewHolder.getViewHolder(vi);
        holder.setValues(item);

        return vi;
    }

    @Override
    protected StaffSearch prepareFilter(CharSequence constraint)
    {
        StaffSearch search = new StaffSearch();

        // Sanitize the constraint so we can compare it to substrings
        String lowerConstraint = constraint == null ? null : constraint.toString().toLowerCase();

        // If the constraint is null then we will just return any staff from any school...
        if(lowerConstraint != null)
        {
            // Split out the school id and the name constraints
            String[] params = lowerConstraint.split(":");

            // Determine if we have a name constaint and set it if we do
            String name = params.length == 2 ? params[1] : "";
            // The constraint is lowercased before parsing. "12:smi" gives school 12 and name
            // "smi". "12" or "12:" gives an empty name, as does any constraint with more than one
            // colon. A non-numeric first part makes parseInt throw NumberFormatException.
            search.setName(name);

            // The first value must be an int...
            int schoolId =  Integer.parseInt(params[0]);
            search.setSchoolId(schoolId);

        }
        else
        {
            // A school id of -1 means no school filter in passesFilter, so a null constraint keeps
            // only the name test, which an empty name always passes.
            search.setSchoolId(-1);
            search.setName("");
        }

        return search;
    }

    @Override
    protected boolean passesFilter(Staff item, StaffSearch search)
    {
        // Check if this item passes the name filter
        String staffName = item.getFirstName() + " " + item.getLastName();
        // Matches the name as a substring of the lowercased "first last" name, so "n s" matches
        // "Ann Smith". An empty name matches everyone.
        boolean namePasses = staffName.toLowerCase().contains(search.getName()) || (search.getName() == null || search.getName() == "");

        if(namePasses && search.getSchoolId() > -1)
        {   // This is a normal staff list request so we need to filter by name and schoolId
            // Passes on the first school id equal to the filter; staff with no schools never pass
            // this branch.
            for(int school : item.getSchools())
            {
                if(school == search.getSchoolId())
                {
                    return true;
                }
            }
        }
        else if(namePasses && search.getSchoolId() == -2)
        {   // This is a "show only division staff" search
            if(item.getSchools().length == 0)
            {
                return true;
            }
        }
        else
        {   // No school filter applies, so the name result decides
            return namePasses;
        }

        // Nope, didnt pass the filter
        return false;
    }


    private static class ViewHolder
    {
        TextView Line1;
        TextView Line2;
        ImageView Photo;

        static ViewHolder getViewHolder(View view)
        {
            if(view.getTag() == null)
            {
                ViewHolder holder = new ViewHolder();
                holder.Line1 = view.findViewById(R.id.line1);
                holder.Line2 = view.findViewById(R.id.line2);
                holder.Photo = view.findViewById(R.id.staff_image);
                // Set once when the holder is created. setValues resets it on every bind.
                holder.Photo.setImageResource(R.drawable.staff_image_placeholder);
                view.setTag(holder);
            }

            return (ViewHolder) view.getTag();
        }

        public void setValues(Staff item)
        {
            // Grab the URL for this staff's photo
            String staffURL = Common.getStaffImageUrl(item.getPhoto());


            // Always cancel any pending requests so we don't get long running loads desyncing the image
            // and the staff text...
            Picasso.get().cancelRequest(Photo);
            // Resetting here means a row whose staffURL is null shows the placeholder instead of
            // the previous person's photo.
            Photo.setImageResource(R.drawable.staff_image_placeholder);


            // Now request the image from the server, don't worry it caches...
            if (staffURL != null) {
                Picasso.get()
                        .load(staffURL)
                        .resize(72, 72)
                        .centerCrop()
                        .error(R.drawable.staff_image_placeholder)
                        .placeholder(R.drawable.staff_image_placeholder)
                        .into(Photo);
            }



            // Now set the staff text data...
            String name = item.toString();
            String email = item.getEmail();

            // Don't allow any null text through to the TextViews
            Line1.setText(name == null ? "" : name);
            Line2.setText(email == null ? "" : email);
        }
    }

    /**
     * Parsed filter state. SchoolId -1 means no school filter, -2 keeps only staff with no
     * schools, and any id of 0 or more requires membership in that school.
     */
    class StaffSearch
    {
        private String Name;

        public String getName()
        {
            return Name;
        }

        public void setName(String name)
        {
            Name = name;
        }

        public int getSchoolId() {
            return SchoolId;
        }

        public void setSchoolId(int schoolId) {
            SchoolId = schoolId;
        }

        private int SchoolId;
    }
}
