/*
 * Binds a list of LocationItem rows to checkbox rows in a RecyclerView and writes each checkbox
 * state back into the item's selected flag. The caller's ArrayList is kept by reference, so the
 * caller reads the user's choices from the same items once the list is done. Tapping a row's name
 * toggles its checkbox. The checkbox listener is the only code path that updates the model.
 */
package com.obralix.weather.livepro.ui.dailynotification.adapter;

import android.content.Context;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.ui.dailynotification.model.LocationItem;

import java.util.ArrayList;

public class LocationSelectAdapter extends RecyclerView.Adapter {

    /**
     * Stored as given, not copied. Selections are written into these same LocationItem objects.
     */
    private ArrayList<LocationItem> locations;
    private Context context;

    public LocationSelectAdapter(Context context, ArrayList<LocationItem> locations) {
        this.context = context;
        this.locations = locations;
    }

    public LocationViewHolder createHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_location_select,parent,false);
        return new LocationViewHolder(view);
    }

    public void bindHolder(LocationViewHolder holder, int position) {
        LocationItem item = locations.get(position);
        holder.nameText.setText(item.name);
        holder.nameText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the checkbox state is flipped here. The change then fires the
                // checked-change listener below, which writes to the model.
                holder.selectCheckBox.setChecked(!holder.selectCheckBox.isChecked());
            }
        });
        holder.selectCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                locations.get(position).selected = isChecked;
            }
        });
        // The new listener is installed before the checkbox is set. A recycled holder's old
        // listener therefore cannot write this row's state into the item it showed before. The new
        // listener just writes the same value back.
        if (item.selected) {
            holder.selectCheckBox.setChecked(true);
        } else {
            holder.selectCheckBox.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return locations.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This cast is valid because onCreateViewHolder only ever returns a LocationViewHolder.
        bindHolder((LocationViewHolder) holder,position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent,viewType);
    }

    public class LocationViewHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public AppCompatCheckBox selectCheckBox;

        public LocationViewHolder(View itemView) {
            super(itemView);
            nameText = (TextView) itemView.findViewById(R.id.tv_location_name);
            selectCheckBox = (AppCompatCheckBox) itemView.findViewById(R.id.cb_select);
        }
    }
}
