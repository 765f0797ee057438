/*
 * Shows an order's progress as a vertical list of status rows, each built from one
 * OrderStatusModel. getItemViewType picks one of two layouts from the model's type string, and
 * onCreateViewHolder inflates the matching binding. onBindViewHolder then passes four values to
 * that holder's bind: the model, the order status given to the constructor, the row's position and
 * the list size. The normal row sets its text colour, tick and connector from the pair of order
 * status and position, so the same list looks different under each status. The list and the status
 * are set only in the constructor.
 */
package com.zalrilix.android.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.zalrilix.android.R;
import com.zalrilix.android.app.BaseAdapter;
import com.zalrilix.android.databinding.LayoutPreparingAnimationBinding;
import com.zalrilix.android.databinding.OrderStatusRecyclerItemBinding;
import com.zalrilix.android.models.OrderStatusModel;
import com.zalrilix.android.utils.Utility;

import java.util.List;

@SuppressLint("NotifyDataSetChanged")
public class OrderStatusRecyclerAdapter extends BaseAdapter {

    /**
     * View type constants. onCreateViewHolder switches on these values, and getItemViewType
     * returns only these two.
     */
    public static final int NORMAL_VIEW_TYPE = 0;
    public static final int PREPARING_VIEW_TYPE = 1;
    private final Activity activity;
    /**
     * The caller's list is stored as given, not copied, so any change the caller makes shows on
     * the next count or rebind.
     */
    private List<OrderStatusModel> modelList;
    private int currentViewType = NORMAL_VIEW_TYPE;
    private String orderStatus;


    public OrderStatusRecyclerAdapter(Activity activity, String orderStatus, List<OrderStatusModel> modelList) {
        super(activity);
        this.activity = activity;
        this.orderStatus = orderStatus;
        this.modelList = modelList;
    }

    @Override
    public int getItemViewType(int position) {

        // Only the exact string NORMAL gives the normal row. Any other type, including a
        // differently cased one, gets the preparing animation row, and a null type throws here.
        if (modelList.get(position).getType().equals("NORMAL")) {
            return NORMAL_VIEW_TYPE;
        } else {
            return PREPARING_VIEW_TYPE;
        }
    }

    /**
     * Stores the given type, then rebinds every row through notifyDataSetChanged.
     */
    public void setCurrentViewType(int viewType) {
        currentViewType = viewType;
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // An unknown view type falls back to the normal status row, so the default branch builds
        // the same holder as NORMAL_VIEW_TYPE.
        switch (viewType) {
            case NORMAL_VIEW_TYPE: {
                OrderStatusRecyclerItemBinding binding = OrderStatusRecyclerItemBinding.inflate(inflater, parent, false);
                return new MyViewHolder(binding);
            }
            case PREPARING_VIEW_TYPE: {
                LayoutPreparingAnimationBinding binding = LayoutPreparingAnimationBinding.inflate(inflater, parent, false);
                return new PreparingViewHolder(binding);
            }
            default: {
                OrderStatusRecyclerItemBinding binding = OrderStatusRecyclerItemBinding.inflate(inflater, parent, false);
                return new MyViewHolder(binding);
            }
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // Both holder types get the same arguments. The position and list size let a row tell
        // whether it is first, in the middle or last.
        if (holder instanceof MyViewHolder) {
            ((MyViewHolder) holder).bind(modelList.get(position), activity, orderStatus, position, modelList.size());
        } else if (holder instanceof PreparingViewHolder) {
            ((PreparingViewHolder) holder).bind(modelList.get(position), activity, orderStatus, position, modelList.size());
        }

    }

    @Override
    public int getItemCount() {
        // An empty list shows no rows, and no position is then passed to getItemViewType or bind.
        return modelList.size();
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so a row's id changes when items are inserted or removed
        // ahead of it.
        return position;
    }

    /**
     * Holder for the normal layout: a status message, a time or hint line, a tick or circle icon
     * and a connector image down to the next row.
     */
    public static class MyViewHolder extends RecyclerView.ViewHolder {

        OrderStatusRecyclerItemBinding binding;

        public MyViewHolder(@NonNull OrderStatusRecyclerItemBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }

        /**
         * Sets the message first, then styles the row for the order status. Rows 0 to 2 have their
         * own branches, and every row from 3 on shares the last one. Example with status RECEIVED
         * and four rows: rows 0 and 1 get the primary colour, the formatted created time, the red
         * tick and the red line. Row 2 gets black text with the preparing-food hint and gray
         * icons. Row 3 gets gray text with its time hidden and, as the last row, loses its
         * connector.
         */
        public void bind(OrderStatusModel model, Activity activity, String orderStatus, int position, int listSize) {
            try {
                binding.tvStatus.setText(model.getMsg());
                // Pending rows below hide the time; every other row shows it.
                binding.tvTime.setVisibility(View.VISIBLE);

                // Hides the connector below the last row and shows it on the others, so a
                // recycled holder reused at another position gets its line back.
                if (position == (listSize - 1)) {
                    binding.imgLine.setVisibility(View.GONE);
                } else {
                    binding.imgLine.setVisibility(View.VISIBLE);
                }

                // The outer switch admits six statuses and the inner one styles them. For any
                // other status only the message, the time visibility and the connector visibility
                // are set, so the colours and icons stay as an earlier bind left them. A null
                // status throws and is caught below.
                switch (orderStatus) {
                    case "PLACED":
                    case "RECEIVED":
                    case "READY_FOR_PICKUP":
                    case "ON_THE_WAY":
                    case "DELIVERED":
                    case "CANCELED":

                        switch (orderStatus) {
                            // Placed: only the first row gets the primary colour, time and red
                            // icons. The second row, in black, shows the waiting-for-store hint
                            // instead of a time, and later rows are gray.
                            case "PLACED":
                                if (position == 0) {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimary, null));
                                    binding.tvTime.setText(Utility.getFormattedTimeOnly(model.getCreated()));

                                    binding.imgCheck.setImageResource(R.drawable.tick_red_track);
                                    binding.imgLine.setImageResource(R.drawable.track_line_red);
                                } else if (position == 1) {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.black, null));
                                    binding.tvTime.setText(activity.getString(R.string.waiting_for_the_store_to_accept_the_order));

                                    binding.imgCheck.setImageResource(R.drawable.track_status_gray_circle);
                                    binding.imgLine.setImageResource(R.drawable.line_track_gray);
                                } else if (position == 2) {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.gray, null));
                                    // Set to INVISIBLE rather than GONE, so the row keeps its
                                    // height. Each bind makes it VISIBLE again first.
                                    binding.tvTime.setVisibility(View.INVISIBLE);

                                    binding.imgCheck.setImageResource(R.drawable.track_status_gray_circle);
                                    binding.imgLine.setImageResource(R.drawable.line_track_gray);
                                } else {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.gray, null));
                                    binding.tvTime.setVisibility(View.INVISIBLE);

                                    binding.imgCheck.setImageResource(R.drawable.track_status_gray_circle);
                                    binding.imgLine.setImageResource(R.drawable.line_track_gray);
                                }
                                break;
                            // Received: the first two rows get the primary colour, time and red
                            // icons, and the third shows the preparing hint in black.
                            case "RECEIVED":
                                if (position == 0) {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimary, null));
                                    binding.tvTime.setText(Utility.getFormattedTimeOnly(model.getCreated()));

                                    binding.imgCheck.setImageResource(R.drawable.tick_red_track);
                                    binding.imgLine.setImageResource(R.drawable.track_line_red);
                                } else if (position == 1) {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimary, null));
                                    binding.tvTime.setText(Utility.getFormattedTimeOnly(model.getCreated()));

                                    binding.imgCheck.setImageResource(R.drawable.tick_red_track);
                                    binding.imgLine.setImageResource(R.drawable.track_line_red);
                                } else if (position == 2) {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.black, null));
                                    binding.tvTime.setText(activity.getString(R.string.we_are_preparing_your_food));

                                    binding.imgCheck.setImageResource(R.drawable.track_status_gray_circle);
                                    binding.imgLine.setImageResource(R.drawable.line_track_gray);
                                } else {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.gray, null));
                                    binding.tvTime.setVisibility(View.INVISIBLE);

                                    binding.imgCheck.setImageResource(R.drawable.track_status_gray_circle);
                                    binding.imgLine.setImageResource(R.drawable.line_track_gray);
                                }
                                break;
                            // Canceled and delivered: every row, at any position, gets the primary
                            // colour, its created time, the red tick and the red line.
                            case "CANCELED":
                            case "DELIVERED":
                                if (position == 0) {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimary, null));
                                    binding.tvTime.setText(Utility.getFormattedTimeOnly(model.getCreated()));

                                    binding.imgCheck.setImageResource(R.drawable.tick_red_track);
                                    binding.imgLine.setImageResource(R.drawable.track_line_red);
                                } else if (position == 1) {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimary, null));
                                    binding.tvTime.setText(Utility.getFormattedTimeOnly(model.getCreated()));

                                    binding.imgCheck.setImageResource(R.drawable.tick_red_track);
                                    binding.imgLine.setImageResource(R.drawable.track_line_red);
                                } else if (position == 2) {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimary, null));
                                    binding.tvTime.setText(Utility.getFormattedTimeOnly(model.getCreated()));

                                    binding.imgCheck.setImageResource(R.drawable.tick_red_track);
                                    binding.imgLine.setImageResource(R.drawable.track_line_red);
                                } else {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimary, null));
                                    binding.tvTime.setText(Utility.getFormattedTimeOnly(model.getCreated()));

                                    binding.imgCheck.setImageResource(R.drawable.tick_red_track);
                                    binding.imgLine.setImageResource(R.drawable.track_line_red);
                                }
                                break;
                            // On the way and ready for pickup: the first three rows get the
                            // primary colour, time and red icons. Each later row gets black text,
                            // a hidden time and gray icons.
                            case "ON_THE_WAY":
                            case "READY_FOR_PICKUP":
                                if (position == 0) {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimary, null));
                                    binding.tvTime.setText(Utility.getFormattedTimeOnly(model.getCreated()));

                                    binding.imgCheck.setImageResource(R.drawable.tick_red_track);
                                    binding.imgLine.setImageResource(R.drawable.track_line_red);
                                } else if (position == 1) {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimary, null));
                                    binding.tvTime.setText(Utility.getFormattedTimeOnly(model.getCreated()));

                                    binding.imgCheck.setImageResource(R.drawable.tick_red_track);
                                    binding.imgLine.setImageResource(R.drawable.track_line_red);
                                } else if (position == 2) {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.colorPrimary, null));
                                    binding.tvTime.setText(Utility.getFormattedTimeOnly(model.getCreated()));

                                    binding.imgCheck.setImageResource(R.drawable.tick_red_track);
                                    binding.imgLine.setImageResource(R.drawable.track_line_red);
                                } else {

                                    binding.tvStatus.setTextColor(ResourcesCompat.getColor(activity.getResources(), R.color.black, null));
                                    binding.tvTime.setVisibility(View.INVISIBLE);

                                    binding.imgCheck.setImageResource(R.drawable.track_status_gray_circle);
                                    binding.imgLine.setImageResource(R.drawable.line_track_gray);
                                }
                                break;
                        }
                }
            } catch (Exception exp) {
                // A failure such as a null status is only printed, and the row keeps whatever was
                // set before the throw.
                exp.printStackTrace();
            }
        }
    }

    /**
     * Holder for the preparing layout, which holds an animation view.
     */
    public static class PreparingViewHolder extends RecyclerView.ViewHolder {
        LayoutPreparingAnimationBinding binding;

        public PreparingViewHolder(LayoutPreparingAnimationBinding binding) {
            super(binding.getRoot());

            this.binding = binding;
        }

        /**
         * Only makes the animation visible. The model, status, position and size match the call
         * shape of MyViewHolder.bind but are not read here.
         */
        public void bind(OrderStatusModel model, Activity activity, String orderStatus, int position, int listSize) {
            try {
                binding.lottieAnimation.setVisibility(View.VISIBLE);
            } catch (Exception exp) {
                exp.printStackTrace();
            }
        }
    }
}
