/*
 * Tests the tabbed product menu and the product detail screen under Robolectric after sign-in,
 * skipping the emirate choice when it is offered. openCategory, openItem and addToCart go from
 * home to a category's menu, into a product and on to the cart, each waiting for the app's
 * asynchronous work before returning. The cart is read back through BaseActivity's own database
 * call, and pending JobScheduler jobs show which reminders the screens schedule. The tests cover
 * tabs, search, option limits, price totals, merging of repeated items and the favourite toggle.
 */
package com.zalrilix.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zalrilix.android.activities.ProductDetailActivity;
import com.zalrilix.android.activities.ProductsActivity;
import com.zalrilix.android.activities.SelectEmiratesActivity;
import com.zalrilix.android.adapters.ProductsRecyclerAdapter;
import com.zalrilix.android.adapters.ViewPagerAdapter;
import com.zalrilix.android.app.BaseActivity;
import com.zalrilix.android.global.Constants;
import com.zalrilix.android.models.AdOnItemModel;
import com.zalrilix.android.models.ProductModel;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The menu and a product's detail with its options and the Room cart. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private AppRunner app;
    /**
     * The screen reached after sign-in; openCategory reads its category list and passes it to
     * AppRunner.next.
     */
    private Activity main;

    @Before
    public void signIn() {
        app = new AppRunner();
        Activity screen = app.signIn(AppRunner.PHONE);
        // Sign-in can land on the emirate chooser; its skip control moves past it so every test
        // starts from the screen that follows.
        if (screen instanceof SelectEmiratesActivity) {
            screen.findViewById(R.id.tvSkip).performClick();
            screen = AppRunner.next(screen);
        }
        main = screen;
    }

    @After
    public void stop() {
        app.backend.shutdown();
    }

    /** Taps the home screen's category tile at that position and gives the menu it opens. */
    private ProductsActivity openCategory(int position) {
        RecyclerView tiles = main.findViewById(R.id.recyclerViewCategories);
        // getChildCount counts laid-out tiles, so this waits until at least position + 1 tiles
        // exist.
        AppRunner.waitUntil(() -> tiles.getChildCount() > position);
        row(tiles, position).performClick();
        ProductsActivity menu = (ProductsActivity) AppRunner.next(main);
        // The pager adapter is only set once the categories arrive; page() and the tab checks need
        // it.
        AppRunner.waitUntil(() -> menu.binding.viewPager.getAdapter() != null);
        return menu;
    }

    private static View row(RecyclerView list, int position) {
        AppRunner.waitUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static RecyclerView page(ProductsActivity menu, int tab) {
        // Depends on getItem giving the fragment the pager already holds, with its view created;
        // the list is then read from that view.
        return ((ViewPagerAdapter) menu.binding.viewPager.getAdapter()).getItem(tab).getView().findViewById(R.id.recyclerView);
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Opens the item at that position of the shown tab. */
    private static ProductDetailActivity openItem(ProductsActivity menu, int position) {
        // Taps the row on the pager's current page, so the item comes from the tab that is shown.
        row(page(menu, menu.binding.viewPager.getCurrentItem()), position).performClick();
        return (ProductDetailActivity) AppRunner.next(menu);
    }

    /** Adds to the cart and waits for the order-more dialog that follows the write. */
    private static Dialog addToCart(ProductDetailActivity detail) {
        // The previous latest dialog, which may be null, is kept so the wait only ends on a dialog
        // that is new.
        Dialog before = ShadowDialog.getLatestDialog();
        detail.findViewById(R.id.btnAddToCart).performClick();
        AppRunner.waitUntil(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The Room cart, read through the app's own call. */
    private static List<ProductModel> cart(BaseActivity activity) {
        // A one-slot array carries the callback's list out of the lambda; it stays null until the
        // callback runs, and any list, even an empty one, ends the wait.
        Object[] rows = new Object[1];
        activity.getCartProductsFromDatabase(list -> rows[0] = list);
        AppRunner.waitUntil(() -> rows[0] != null);
        @SuppressWarnings("unchecked") List<ProductModel> list = (List<ProductModel>) rows[0];
        return list;
    }

    private static JobInfo browsingReminder(Activity activity) {
        // Null when no browsing reminder is pending; its extras hold the categoryId of the
        // category last viewed.
        return activity.getSystemService(JobScheduler.class).getPendingJob(Constants.BROWSING_JOB_ID);
    }

    @Test
    public void menuHasATabPerCategorySearchAndOpensAnItem() {
        ProductsActivity menu = openCategory(1);
        TabLayout tabs = menu.binding.tabs;
        ViewPager pager = menu.binding.viewPager;
        // Five categories give five tabs, and tapping tile 1 opens the menu on tab 1, Chicken.
        assertEquals(5, tabs.getTabCount());
        assertEquals("Chicken", tabs.getTabAt(1).getText().toString());
        assertEquals(1, pager.getCurrentItem());
        assertEquals(3, page(menu, 1).getAdapter().getItemCount());
        assertEquals("Crispy Chicken Strips", text(row(page(menu, 1), 0), R.id.tvTitle));
        // Viewing category 2 schedules the browsing reminder with categoryId 2; switching to tab 0
        // reschedules it with 1.
        assertEquals(2, browsingReminder(menu).getExtras().getInt("categoryId"));

        pager.setCurrentItem(0);
        AppRunner.waitUntil(() -> browsingReminder(menu).getExtras().getInt("categoryId") == 1);
        assertEquals(4, page(menu, 0).getAdapter().getItemCount());
        assertEquals("Burgers", tabs.getTabAt(0).getText().toString());

        menu.binding.btnSearch.performClick();
        menu.binding.etSearch.setText("WINGS");
        // Search applies to every page: WINGS leaves Burgers empty with its no-data text shown and
        // Chicken with one item, so the match ignores case.
        AppRunner.waitUntil(() -> page(menu, 0).getAdapter().getItemCount() == 0);
        assertEquals(View.VISIBLE, ((View) page(menu, 0).getParent()).findViewById(R.id.tvNoData).getVisibility());
        assertEquals(1, page(menu, 1).getAdapter().getItemCount());
        pager.setCurrentItem(1);
        AppRunner.waitUntil(() -> true);
        ProductDetailActivity detail = openItem(menu, 0);
        assertEquals("Chicken Wings", text(detail.getWindow().getDecorView(), R.id.tvTitle));

        // Back first closes the search, hiding the field and bringing back all 4 burgers, instead
        // of leaving the menu.
        menu.onBackPressed();
        assertEquals(View.GONE, menu.binding.etSearch.getVisibility());
        AppRunner.waitUntil(() -> page(menu, 0).getAdapter().getItemCount() == 4);

        // while filtered, removed and added items reach the whole list; a recycled row drops the old struck price
        ProductsRecyclerAdapter burgers = (ProductsRecyclerAdapter) page(menu, 0).getAdapter();
        // The Burgers adapter is kept so the same one can be counted after the filter is lifted.
        menu.binding.btnSearch.performClick();
        menu.binding.etSearch.setText("Cheese");
        AppRunner.waitUntil(() -> burgers.getItemCount() == 1);
        // Edit mode lets a tap select a row: the one Cheese item is removed and two blank products
        // are added, which leaves 2 items while the filter holds.
        burgers.enableEditOption();
        row(page(menu, 0), 0).performClick();
        burgers.removeSelectedItems();
        burgers.addList(List.of(new ProductModel(), new ProductModel()));
        menu.onBackPressed();
        AppRunner.waitUntil(() -> burgers.getItemCount() != 2);
        // After the filter is lifted: 4 burgers, minus 1 removed, plus 2 added, gives 5, so both
        // edits reached the full list.
        assertEquals(5, burgers.getItemCount());
        // Row 0 is bound again after the change, and its discounted price view is hidden, so the
        // new row does not keep a price from before.
        assertEquals(View.GONE, row(page(menu, 0), 0).findViewById(R.id.tvDiscountedPrice).getVisibility());
    }

    @Test
    public void detailOptionsWithinLimitsGoToTheCartAndFavouriteToggles() {
        ProductsActivity menu = openCategory(0);
        ProductDetailActivity detail = openItem(menu, 2);
        RecyclerView sections = detail.findViewById(R.id.recyclerViewAdOns);
        // Burger Meal has 5 sections: customize, upgrades, add-ons, suggestions and special
        // request, in that order.
        AppRunner.waitUntil(() -> sections.getAdapter() != null && sections.getChildCount() == 5);
        TextView price = detail.findViewById(R.id.tvPrice);
        assertEquals("Burger Meal", text(detail.getWindow().getDecorView(), R.id.tvTitle));
        assertEquals("AED 38.00", price.getText().toString());

        // customize (open first): pick "Spicy"
        row(items(sections, 0), 1).performClick();
        // upgrades: max 1
        RecyclerView upgrades = items(sections, 1);
        // Two pluses on the first upgrade leave it at 1, the upgrade limit.
        View fries = row(upgrades, 0);
        fries.findViewById(R.id.btnPlus).performClick();
        fries.findViewById(R.id.btnPlus).performClick();
        assertEquals("1", text(fries, R.id.tvQuantity));
        // add-ons: max 3 a row
        View cheese = row(items(sections, 2), 0);
        // Four pluses stop at 3, the limit for each add-on row.
        for (int i = 0; i < 4; i++) cheese.findViewById(R.id.btnPlus).performClick();
        assertEquals("3", text(cheese, R.id.tvQuantity));
        View jalapenos = row(items(sections, 2), 1);
        jalapenos.findViewById(R.id.btnPlus).performClick();
        // A second minus at 0 does nothing, so the count never goes negative.
        jalapenos.findViewById(R.id.btnMinus).performClick();
        jalapenos.findViewById(R.id.btnMinus).performClick();
        assertEquals("0", text(jalapenos, R.id.tvQuantity));
        // Cheese, read again through AppRunner.rebound, still shows 3, so changing the jalapeños
        // did not change it.
        assertEquals("3", text(AppRunner.rebound(items(sections, 2), 1, 0), R.id.tvQuantity));
        // suggestions
        row(items(sections, 3), 0).findViewById(R.id.btnPlus).performClick();
        assertEquals("AED 48.00", price.getText().toString());  // 38 + 4 + 3 x 2; suggestions are not counted
        // special request
        row(sections, 4).findViewById(R.id.rlHeading).performClick();
        ((TextView) row(sections, 4).findViewById(R.id.etRequest)).setText("No ice");

        // Adding to the cart writes the Room row and then shows the order-more dialog that
        // addToCart waits for.
        addToCart(detail);
        List<ProductModel> rows = cart(detail);
        assertEquals(1, rows.size());
        ProductModel line = rows.get(0);
        // Burger Meal is product 3, stored with qty 1; each option list holds only the option that
        // was picked, with its count.
        assertEquals(3, (int) line.getId());
        assertEquals(1, line.getQty());
        assertEquals("Spicy", line.getCustomizeList().get(0).getName());
        assertOption(line.getUpgradesList(), "Large fries", 1);
        assertOption(line.getAdonsList(), "Cheese slice", 3);
        assertOption(line.getSuggestionList(), "Chocolate brownie", 1);
        assertEquals("No ice", line.getNotes());
        // Adding to the cart schedules the cart reminder job.
        assertNotNull(detail.getSystemService(JobScheduler.class).getPendingJob(Constants.CART_JOB_ID));

        ImageView fav = detail.findViewById(R.id.btnFav);
        fav.performClick();
        // The icon is checked by the resource it was made from; each tap flips between the red
        // favourite drawable and the white one.
        AppRunner.waitUntil(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.favorite_address_red);
        fav.performClick();
        AppRunner.waitUntil(() -> shadowOf(fav.getDrawable()).getCreatedFromResId() == R.drawable.ic_fav_white);
    }

    private static RecyclerView items(RecyclerView sections, int section) {
        View heading = row(sections, section);
        RecyclerView items = heading.findViewById(R.id.recyclerViewItems);
        // Only the first section starts open; the visibility check keeps a tap on the heading from
        // closing a section that is already open.
        if (items.getVisibility() != View.VISIBLE) heading.findViewById(R.id.rlHeading).performClick();
        AppRunner.waitUntil(() -> items.getChildCount() > 0);
        return items;
    }

    private static void assertOption(List<AdOnItemModel> options, String name, int qty) {
        // Exactly one option was picked in each of these lists.
        assertEquals(1, options.size());
        assertEquals(name, options.get(0).getName());
        assertEquals(qty, options.get(0).getQty());
    }

    @Test
    public void simpleItemAddedTwiceGainsQuantity() {
        ProductsActivity menu = openCategory(0);
        ProductDetailActivity detail = openItem(menu, 0);
        // Item 0 is a simple product with no options, so the options list gets no adapter.
        assertNull(((RecyclerView) detail.findViewById(R.id.recyclerViewAdOns)).getAdapter());
        // Order more closes the detail screen and goes back to the menu, where the same item is
        // opened again.
        addToCart(detail).findViewById(R.id.btnOrderMore).performClick();
        assertTrue(detail.isFinishing());
        detail = openItem(menu, 0);
        addToCart(detail);
        List<ProductModel> rows = cart(detail);
        assertEquals(1, rows.size());
        // The second add of the same simple product raises the existing row to qty 2 instead of
        // adding a second row.
        assertEquals(2, rows.get(0).getQty());
        assertEquals(1, (int) rows.get(0).getId());
    }
}
