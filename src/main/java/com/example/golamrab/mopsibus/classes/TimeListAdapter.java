/*
 * RecyclerView adapter that shows one TimeListItem string per row in a TextView. It also finds a
 * row's position by its exact time text, and gives back the item at a position. getItem returns -1
 * when nothing matches, and getTimeListItem turns -1 into null, so the two can be chained as
 * TimePickerFragment does.
 */
package com.example.golamrab.mopsibus.classes;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.golamrab.mopsibus.R;

import java.util.ArrayList;
import java.util.List;

public class TimeListAdapter extends RecyclerView.Adapter<TimeListAdapter.ViewHolder>{
    //List of the bound time TextViews
    private List<TextView>textViewList = new ArrayList<>();

    private List<TimeListItem> timeListItems;
    private Context context;

    public TimeListAdapter(List<TimeListItem> timeListItem,Context context) {
        this.timeListItems = timeListItem;
        this.context = context;
    }


    @Override
    public TimeListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //Here we use the layout we designed
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_list_item, parent, false);
        // Each new holder resets the list, so it only keeps text views bound since the most recent
        // creation.
        textViewList = new ArrayList<>();
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(TimeListAdapter.ViewHolder holder, int position) {
        //Binding the data to the individual TextViews created for each row
        TimeListItem timeListItem = timeListItems.get(position);
        // A recycled holder bound again is added again, so the list can hold the same view more
        // than once.
        textViewList.add(holder.timeText);
        holder.timeText.setText(timeListItem.getValue());
    }

    @Override
    public int getItemCount() {
        return timeListItems.size();
    }

    /**
     * Linear search for an exact string match that skips the first and last positions. Example:
     * for "05:00", "06:10", "07:20", "06:10" gives 1 and "05:00" gives -1; lists with fewer than
     * three items always give -1.
     */
    public int getItem(String time)
    {
        int outputX = -1;
        for(int i=0;i<timeListItems.size();i++)
        {
            if(i==0 || i== timeListItems.size()-1)
                continue;
            String Value = timeListItems.get(i).getValue();
            if(Value.equals(time))
            {
                outputX = i;
                break;
            }
        }
        return outputX;
    }
    /**
     * Only -1 is mapped to null; any other position goes straight to the list.
     */
    public TimeListItem getTimeListItem(int position)
    {
        if(position == -1)
        return null;
        return timeListItems.get(position);
    }

    //View Holder to get reference for the TextViews
    public class ViewHolder extends RecyclerView.ViewHolder
    {
        public TextView timeText;
        public ViewHolder(View itemView) {
            super(itemView);
            // The view is looked up once per holder rather than on each bind.
            timeText = itemView.findViewById(R.id.timeText);
        }
    }

}
