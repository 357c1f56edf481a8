/*
 * Drives the outfit screens through Robolectric: each test builds the list screen, or MainActivity
 * with its tabs for the fitting-room case, waits for rows to load, taps into an outfit's page and
 * checks texts, toasts, started activities and the server's user records. The helpers build on one
 * another: openList waits for titles, openDetail clicks a row by its title's index and waits for
 * the goods, and detail and text read only inside the detail fragment's view. setUp clears the
 * screens' static flags and the recorded Unity messages, because static fields outlive a single
 * test in the same JVM.
 */
package com.Valvifen.Siren.outfit;

import static com.Valvifen.Siren.TestSupport.texts;
import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.outfit.OutfitSupport.addClothIds;
import static com.Valvifen.Siren.outfit.OutfitSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.ClothActivity;
import com.Valvifen.Siren.activity.CollocationActivity;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.activity.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import me.maxwin.view.AutoHideXListView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

/** The outfits (CollocationActivity and its fragments) against the shop stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {TestSupport.RealTabHost.class, TestSupport.RealTabActivity.class,
        TestSupport.RealTabSpec.class, TestSupport.NoSdkSandbox.class, TestSupport.PlainNativeActivity.class})
public class OutfitsTest extends TestSupport.StandInTest {
    @Before
    public void setUp() {
        // Runs before every test, so a flag or product id list set by one test cannot change what
        // the next one sees.
        OutfitSupport.resetScreens();
    }

    private static AutoHideXListView outfitList(Activity host) {
        // The cast assumes the row list is an AutoHideXListView; findViewById returns null when
        // the id is not in the current layout.
        return (AutoHideXListView) host.findViewById(R.id.collocation_item_list);
    }

    /** The outfit titles of the list, in list order. */
    private static List<String> titles(Activity host) {
        return texts(outfitList(host), R.id.tvTitle);
    }

    private static CollocationActivity openList() {
        // setup() takes the activity through create, start and resume; the wait below only ends
        // once at least one title row is shown, so callers can index rows straight away.
        CollocationActivity host = Robolectric.buildActivity(CollocationActivity.class).setup().get();
        until(() -> !titles(host).isEmpty());
        return host;
    }

    /** Taps the outfit with this title and waits for its goods. */
    private static void openDetail(Activity host, String title) {
        // The position is the title's index in titles(host), so this relies on the titles
        // following row order; a title not in the list gives -1.
        outfitList(host).performItemClick(null, titles(host).indexOf(title), 0);
        // Both checks are needed: the goods list can be attached before its rows are filled, and
        // findViewById gives null before the fragment is shown.
        until(() -> host.findViewById(R.id.collocation_goods_obj_list) != null
                && !texts(host.findViewById(R.id.collocation_goods_obj_list), R.id.tvTitle).isEmpty());
    }

    /**
     * The outfit's page: the detail fragment's view, above the list in main_content (the list's
     * rows use some of the same ids).
     */
    private static View detail(Activity host) {
        // likenum_tv is the starting point because only the detail page has it; climbing from
        // there to the background view keeps later lookups away from list rows with the same ids.
        View view = host.findViewById(R.id.likenum_tv);
        while (view.getId() != R.id.background) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static String text(Activity host, int id) {
        // The cast assumes every id passed here is a TextView inside the detail view.
        return ((TextView) detail(host).findViewById(id)).getText().toString();
    }

    @Test
    public void theListShowsPublicOutfitsNewestFirst() throws Exception {
        // The login happens before the activity is built, so the list loads as this user and their
        // own outfits get a delete button.
        TestSupport.login("13800000001", "siren123");
        CollocationActivity host = openList();
        // 还没想好的搭配 is the user's own but private: not in the public list
        assertEquals(Arrays.asList("男友风夹克", "通勤简约风", "周末轻运动"), titles(host));
        // only the user's own outfit offers to delete it
        List<String> deletable = new ArrayList<>();
        AutoHideXListView list = outfitList(host);
        // getChildCount counts only the rows attached to the list, so this check covers the rows
        // laid out on screen.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            View delete = row.findViewById(R.id.deleteCollocationIV);
            if (delete != null && delete.getVisibility() == View.VISIBLE) {
                deletable.addAll(texts(row, R.id.tvTitle));
            }
        }
        assertEquals(Arrays.asList("通勤简约风"), deletable);
    }

    @Test
    public void anOutfitShowsItsGoods() {
        // No login here, so the outfit's page is checked as a guest sees it.
        CollocationActivity host = openList();
        openDetail(host, "通勤简约风");
        View goods = host.findViewById(R.id.collocation_goods_obj_list);
        assertEquals(Arrays.asList("女式碎花雪纺衬衫", "女式高腰直筒牛仔裤", "女式细跟尖头高跟鞋"),
                texts(goods, R.id.tvTitle));
        // Prices show a currency sign and two decimals, for example 259 shown as "￥259.00".
        assertEquals(Arrays.asList("￥259.00", "￥499.00", "￥599.00"), texts(goods, R.id.tvPrice));
        assertEquals("小西", text(host, R.id.nickname));
        assertEquals("2024/03/22", text(host, R.id.createtime));
        assertEquals("30", text(host, R.id.likenum_tv));
        assertEquals("2", text(host, R.id.reviewcount));
    }

    @Test
    public void anOutfitIsKeptAsFavouriteAndLetGo() throws Exception {
        TestSupport.login("13900000002", "demo4567");
        CollocationActivity host = openList();
        openDetail(host, "通勤简约风");
        // The first click raises the count from 30 to 31 and the server then lists outfit 2 among
        // this user's favourites; the second click brings it back to 30 and removes it.
        detail(host).findViewById(R.id.isfavorite_layout).performClick();
        until(() -> "31".equals(text(host, R.id.likenum_tv)));
        assertTrue(server.userByName("13900000002").favCollocations.contains(2));

        detail(host).findViewById(R.id.isfavorite_layout).performClick();
        until(() -> "30".equals(text(host, R.id.likenum_tv)));
        assertFalse(server.userByName("13900000002").favCollocations.contains(2));
    }

    @Test
    public void aGuestLogsInBeforeTheFavouriteIsKept() throws Exception {
        CollocationActivity host = openList();
        openDetail(host, "周末轻运动");
        detail(host).findViewById(R.id.isfavorite_layout).performClick();
        // As a guest the click starts LoginActivity instead of keeping the favourite, so the count
        // stays at 12.
        Intent login = shadowOf(host).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("12", text(host, R.id.likenum_tv));

        TestSupport.login("13800000001", "siren123");
        // The result goes back through the same intent the screen started; after it the favourite
        // is kept for the new user, 12 becomes 13 and outfit 1 is stored.
        shadowOf(host).receiveResult(login, Activity.RESULT_OK, null);
        until(() -> "13".equals(text(host, R.id.likenum_tv)));
        assertTrue(server.userByName("13800000001").favCollocations.contains(1));
    }

    @Test
    public void reviewsAreListedNewestFirstAndOneIsAdded() throws Exception {
        TestSupport.login("13900000002", "demo4567");
        CollocationActivity host = openList();
        openDetail(host, "通勤简约风");
        // reject_layout opens the reviews; the wait needs the list to exist and to hold this
        // outfit's two reviews.
        detail(host).findViewById(R.id.reject_layout).performClick();
        until(() -> host.findViewById(R.id.collocation_review_obj_list) != null
                && texts(host.findViewById(R.id.collocation_review_obj_list), R.id.content).size() == 2);
        View reviews = host.findViewById(R.id.collocation_review_obj_list);
        assertEquals(Arrays.asList("就在这套搭配的单品里。", "这双鞋在哪里买的？"), texts(reviews, R.id.content));
        assertEquals(Arrays.asList("小西", "阿梅"), texts(reviews, R.id.nickname));

        EditText field = (EditText) host.findViewById(R.id.add_collocation_review);
        field.setText("很适合上班");
        // IME_ACTION_SEND submits the review; the new one comes first, under the logged-in user's
        // name, and the field is emptied.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        until(() -> texts(reviews, R.id.content).size() == 3);
        assertEquals("很适合上班", texts(reviews, R.id.content).get(0));
        assertEquals("阿梅", texts(reviews, R.id.nickname).get(0));
        assertEquals("", field.getText().toString());
    }

    @Test
    public void aReviewNeedsWordsAndALogin() {
        CollocationActivity host = openList();
        openDetail(host, "周末轻运动");
        detail(host).findViewById(R.id.reject_layout).performClick();
        until(() -> host.findViewById(R.id.collocation_review_obj_list) != null
                && texts(host.findViewById(R.id.collocation_review_obj_list), R.id.content).size() == 1);
        EditText field = (EditText) host.findViewById(R.id.add_collocation_review);
        // With an empty field the send does nothing visible: after frames() has run, no toast at
        // all has been shown.
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        TestSupport.frames();
        assertNull(ShadowToast.getTextOfLatestToast());

        field.setText("好看");
        field.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // With words but no login a toast is shown; the typed text stays and the list still holds
        // only one review.
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("好看", field.getText().toString());
        assertEquals(1, texts(host.findViewById(R.id.collocation_review_obj_list), R.id.content).size());
    }

    @Test
    public void theUserDeletesTheirOwnOutfit() throws Exception {
        TestSupport.login("13800000001", "siren123");
        CollocationActivity host = openList();
        AutoHideXListView list = outfitList(host);
        // own starts at the first row and the loop moves it to the row titled "通勤简约风", so the
        // delete button tapped is on the user's own outfit.
        View own = list.getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i), R.id.tvTitle).contains("通勤简约风")) {
                own = list.getChildAt(i);
            }
        }
        own.findViewById(R.id.deleteCollocationIV).performClick();
        until(() -> "删除成功".equals(ShadowToast.getTextOfLatestToast()));
        // Two waits: the toast can come before the list has reloaded without the deleted row.
        until(() -> titles(host).size() == 2);
        assertEquals(Arrays.asList("男友风夹克", "周末轻运动"), titles(host));
        // One outfit is left on the user's record: the private one, which the public list never
        // showed.
        assertEquals(1, server.userByName("13800000001").collocations.size());
    }

    @Test
    public void tryingAnOutfitOnDressesItInTheFittingRoom() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The broadcast with the page extra is what switches MainActivity to the outfit tab;
        // frames() lets it run before the tab's activity is read.
        main.sendBroadcast(new Intent(MainActivity.ACTION_HIDE_FOOT_BAR).putExtra("page", MainActivity.TAB_TAG_COLLOCATION));
        TestSupport.frames();
        // The outfit list lives in the activity embedded in that tab, so all lookups go through
        // it, not through main.
        Activity host = main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_COLLOCATION);
        until(() -> !titles(host).isEmpty());
        openDetail(host, "周末轻运动");

        detail(host).findViewById(R.id.unit_layout).performClick();
        TestSupport.frames();
        // the broadcast takes the app to the fitting room's tab, which gets the outfit's goods
        assertEquals(MainActivity.TAB_TAG_UNITY, main.getTabHost().getCurrentTabTag());
        ClothActivity cloth = (ClothActivity) main.getLocalActivityManager().getActivity(MainActivity.TAB_TAG_UNITY);
        // resetScreens set this static list to null, so a value here was written during this test,
        // in the order 118, 117, 111.
        assertEquals(Arrays.asList(118, 117, 111), ClothActivity.mProductidArray);

        until(() -> unity("AddCloth").size() == 3);
        // Compared as sets, so the order of the AddCloth messages is not checked; with three
        // messages and three distinct ids each id was sent exactly once.
        assertEquals(new HashSet<>(Arrays.asList(118, 117, 111)), new HashSet<>(addClothIds()));
        until(() -> texts(cloth.findViewById(R.id.current_model_3d_obj_list), R.id.tvTitle).size() == 3);
    }
}
