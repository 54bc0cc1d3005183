/*
 * Shows saved addresses in a list where each row offers a tap action and an optional delete icon.
 * Tapping a row's text hands the shown address string to the AddressActionListener. Tapping the
 * delete icon asks for confirmation first; only on confirm is the listener told which Address to
 * delete, after which the adapter announces the removal. The adapter does not edit the address
 * list itself, so its row count follows whatever the listener does to that shared list.
 */
package com.obralix.weather.livepro.ui.mylocation.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obralix.weather.livepro.R;
import com.obralix.weather.livepro.data.models.Address;
import com.obralix.weather.livepro.util.ResourceConstants;

import java.util.List;

public class MyLocationAdapter extends RecyclerView.Adapter<MyLocationAdapter.MyLocationViewHolder> {

    private Context context;
    private List<Address> addresses;
    private boolean showDelete;
    private AlertDialog deleteDialog;
    private AddressActionListener listener;

    public MyLocationAdapter(Context context, List<Address> addresses, boolean showDelete, AddressActionListener listener) {
        this.context = context;
        this.addresses = addresses;
        this.showDelete = showDelete;
        this.listener = listener;
    }

    /**
     * Builds a new dialog only when none is on screen, so repeated taps on delete icons do not
     * stack confirmations. The position is fixed when the dialog is built and used unchanged if
     * the user confirms.
     */
    private void showDeleteDialog(final int position) {
        if (deleteDialog == null || !deleteDialog.isShowing()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.dialog_delete_address);
            builder.setMessage(R.string.dialog_msg_delete_address);
            builder.setPositiveButton(R.string.dialog_button_delete, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    deleteAddress(position);
                }
            });
            builder.setNegativeButton(R.string.lbl_cancel, null);

            deleteDialog = builder.create();
            deleteDialog.show();
        }
    }

    /**
     * The list is not changed here, so the removal notice assumes the listener has already removed
     * the item from the shared list when it returns. The range change then rebinds every row from
     * the index onward, so their captured positions move down. Example: with 5 addresses and index
     * 1 confirmed, the listener leaves 4, and rows from 1 on are rebound.
     */
    private void deleteAddress(int index) {
        listener.onAddressDeleted(addresses.get(index));
        notifyItemRemoved(index);
        notifyItemRangeChanged(index, addresses.size());
    }

    /**
     * Only stores the flag; rows already on screen keep their icon state until they are bound
     * again.
     */
    public void setShowDelete(boolean showDelete) {
        this.showDelete = showDelete;
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    @Override
    public MyLocationViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_my_location, parent, false);
        return new MyLocationViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final MyLocationViewHolder holder, int position) {
        holder.addressText.setText(addresses.get(position).formattedAddress);
        if (showDelete) {
            holder.deleteIcon.setVisibility(View.VISIBLE);
        } else {
            holder.deleteIcon.setVisibility(View.GONE);
        }

        // Listeners are set again on every bind because holders are recycled, and the live adapter
        // position is read at click time, not the position passed to this bind.
        holder.deleteIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.deleteIcon.startAnimation(ResourceConstants.fadeAnimation);
                showDeleteDialog(holder.getAdapterPosition());
            }
        });

        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the text the row shows, not the Address object, so the receiver gets only
                // the formatted address string.
                listener.onAddressClicked(holder.addressText.getText().toString());
            }
        });
    }

    public static class MyLocationViewHolder extends RecyclerView.ViewHolder {

        private TextView addressText;
        private ImageView deleteIcon;
        private LinearLayout layout;

        public MyLocationViewHolder(View itemView) {
            super(itemView);
            layout = (LinearLayout) itemView.findViewById(R.id.ll_my_location);
            addressText = (TextView) itemView.findViewById(R.id.tv_address_location);
            deleteIcon = (ImageView) itemView.findViewById(R.id.iv_delete_my_location);
        }
    }

    public interface AddressActionListener {
        void onAddressDeleted(Address address);

        void onAddressClicked(String address);
    }
}
