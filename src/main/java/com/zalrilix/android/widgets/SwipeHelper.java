/*
 * Lets a row swiped to the left stop partway open, with buttons drawn in the strip it uncovers.
 * While a swipe is drawn, onChildDraw asks the subclass once per adapter position for that row's
 * buttons and caches them. onSwiped then makes that row's list the tappable set and records it in
 * swipedPos. A touch listener on the list sends taps inside the open row to a gesture detector,
 * which matches each tap against the region where a button was last drawn. A press outside the
 * open row rebinds it closed.
 */
package com.zalrilix.android.widgets;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Swiping a row to the left uncovers the buttons that instantiateUnderlayButton gives it. Tapping
 * one calls its listener with the row's position; touching another row closes the swiped one.
 */
public abstract class SwipeHelper extends ItemTouchHelper.SimpleCallback {

    private final RecyclerView recyclerView;
    private final int buttonWidth;
    /**
     * Buttons cached per adapter position while rows are drawn mid-swipe. The cache is emptied on
     * every completed swipe, so other rows rebuild theirs next time.
     */
    private final Map<Integer, List<UnderlayButton>> buttonsBuffer = new HashMap<>();
    /**
     * Buttons of the open row; taps are matched against these alone.
     */
    private List<UnderlayButton> buttons = new ArrayList<>();
    /**
     * Adapter position of the open row, or -1 when none is open.
     */
    private int swipedPos = -1;

    @SuppressLint("ClickableViewAccessibility")
    public SwipeHelper(Context context, RecyclerView recyclerView) {
        // No drag directions and only leftward swipes.
        super(0, ItemTouchHelper.LEFT);
        this.recyclerView = recyclerView;
        // Each button is 80 dp wide in pixels; at density 2.0 that is 160 px.
        buttonWidth = (int) (80 * context.getResources().getDisplayMetrics().density);
        GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                for (UnderlayButton button : buttons) {
                    // clickRegion stays null until the button has been drawn once.
                    if (button.clickRegion != null && button.clickRegion.contains(e.getX(), e.getY())) {
                        int pos = button.pos;
                        // The position is copied before the row is closed, so the listener runs
                        // with no row left open.
                        recoverSwipedItem();
                        button.listener.onClick(pos);
                        return true;
                    }
                }
                return false;
            }
        });
        recyclerView.setOnTouchListener((view, e) -> {
            // With no open row, touches pass through to the list unchanged.
            if (swipedPos < 0) return false;
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(swipedPos);
            // Only touches within the open row's vertical span are checked for taps; a press
            // anywhere else closes the row. Returning false keeps the list's own scrolling and
            // clicks working.
            if (holder != null && e.getY() >= holder.itemView.getTop() && e.getY() <= holder.itemView.getBottom())
                gestureDetector.onTouchEvent(e);
            else if (e.getAction() == MotionEvent.ACTION_DOWN)
                recoverSwipedItem();
            return false;
        });
        // Attaching here means a subclass only has to be constructed.
        new ItemTouchHelper(this).attachToRecyclerView(recyclerView);
    }

    public abstract void instantiateUnderlayButton(RecyclerView.ViewHolder viewHolder, List<UnderlayButton> underlayButtons);

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
        // Rows are never reordered by dragging.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
        int pos = viewHolder.getAdapterPosition();
        // Swiping a second row first closes the one that was open.
        if (swipedPos != pos) recoverSwipedItem();
        swipedPos = pos;
        List<UnderlayButton> swiped = buttonsBuffer.get(pos);
        buttons = swiped != null ? swiped : new ArrayList<>();
        // Clearing the cache drops buttons made for other rows, which would otherwise stay tied to
        // positions that may since have changed.
        buttonsBuffer.clear();
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        int pos = viewHolder.getAdapterPosition();
        // A row without an adapter position, such as one being removed, is drawn without buttons.
        if (pos < 0) return;
        float translationX = dX;
        View itemView = viewHolder.itemView;
        // Buttons are drawn only for a leftward swipe; any other movement keeps the raw offset.
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE && dX < 0) {
            List<UnderlayButton> rowButtons = buttonsBuffer.get(pos);
            if (rowButtons == null) {
                rowButtons = new ArrayList<>();
                instantiateUnderlayButton(viewHolder, rowButtons);
                buttonsBuffer.put(pos, rowButtons);
            }
            // the row moves only as far as its buttons are wide
            translationX = dX * rowButtons.size() * buttonWidth / itemView.getWidth();
            // On a 1080 px row with two 160 px buttons, a full swipe of dX = -1080 becomes -320.
            float right = itemView.getRight();
            // Each button gets an equal share of the uncovered strip, filled from the right edge
            // leftward. Math.max avoids dividing by zero when no buttons were given.
            float width = -translationX / Math.max(1, rowButtons.size());
            for (UnderlayButton button : rowButtons) {
                button.draw(c, new RectF(right - width, itemView.getTop(), right, itemView.getBottom()), pos);
                right -= width;
            }
        }
        // The scaled offset is what the default drawing uses, so the row stops where its buttons
        // end.
        super.onChildDraw(c, recyclerView, viewHolder, translationX, dY, actionState, isCurrentlyActive);
    }

    private void recoverSwipedItem() {
        // notifyItemChanged rebinds the row, which draws it back at rest.
        if (swipedPos >= 0 && recyclerView.getAdapter() != null)
            recyclerView.getAdapter().notifyItemChanged(swipedPos);
        swipedPos = -1;
    }

    public interface UnderlayButtonClickListener {
        void onClick(int pos);
    }

    /**
     * A button drawn under a swiped row: its colour, background image, icon and text.
     */
    public static class UnderlayButton {
        private final String text;
        private final Bitmap icon, background;
        private final int color;
        private final UnderlayButtonClickListener listener;
        /**
         * Tap target, set on each draw; null until the first draw.
         */
        private RectF clickRegion;
        /**
         * Adapter position of the row this button was last drawn under; the listener receives it.
         */
        private int pos;

        public UnderlayButton(String text, Bitmap icon, Bitmap background, int color, UnderlayButtonClickListener listener) {
            this.text = text;
            this.icon = icon;
            this.background = background;
            this.color = color;
            this.listener = listener;
        }

        void draw(Canvas c, RectF rect, int pos) {
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setColor(color);
            c.drawRect(rect, paint);
            // The background bitmap is stretched over the whole rect, on top of the colour.
            if (background != null) c.drawBitmap(background, null, rect, paint);
            if (icon != null)
                c.drawBitmap(icon, rect.centerX() - icon.getWidth() / 2f, rect.centerY() - icon.getHeight() / 2f, paint);
            if (!text.isEmpty()) {
                paint.setColor(Color.WHITE);
                // Text size is a fifth of the row height, with the baseline a fifth of the height
                // above the bottom.
                paint.setTextSize(rect.height() / 5);
                paint.setTextAlign(Paint.Align.CENTER);
                c.drawText(text, rect.centerX(), rect.bottom - rect.height() / 5, paint);
            }
            // Keeping the last drawn rect means a tap hits the button only where it is currently
            // shown.
            clickRegion = rect;
            this.pos = pos;
        }
    }
}
