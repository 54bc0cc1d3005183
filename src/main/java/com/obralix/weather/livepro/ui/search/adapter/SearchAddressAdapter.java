/*
 * Lists search results as rows showing each formatted address and forwards a tapped result to an
 * AddressSelectListener. The adapter reads the list it was given without copying it, so the owner
 * refreshes rows by changing that list and notifying the adapter.
 */
package com.obralix.weather.livepro.ui.search.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.ui.search.AddressSelectListener;
import com.obralix.weather.livepro.ui.search.models.AddressComponent;

import java.util.ArrayList;

public class SearchAddressAdapter extends RecyclerView.Adapter<SearchAddressAdapter.AddressViewHolder> {

    private Context context;
    private ArrayList<AddressComponent> addresses;
    private AddressSelectListener listener;

    public SearchAddressAdapter(Context context, ArrayList<AddressComponent> addresses, AddressSelectListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public AddressViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the adapter's stored context instead of the parent's.
        View adapterView = LayoutInflater.from(context).inflate(R.layout.adapter_search_address, parent, false);
        return new AddressViewHolder(adapterView);
    }

    @Override
    public void onBindViewHolder(AddressViewHolder holder, int position) {
        // The component is captured when the row is bound, so a tap reports the item bound to that
        // row at the time. Only the address text takes the click, not the whole row.
        final AddressComponent component = addresses.get(position);
        holder.addressText.setText(component.formatted_address);
        holder.addressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAddressSelected(component);
            }
        });
    }

    public class AddressViewHolder extends RecyclerView.ViewHolder {

        public TextView addressText;

        public AddressViewHolder(View itemView) {
            super(itemView);
            addressText = (TextView) itemView.findViewById(R.id.tv_address);
        }
    }
}
