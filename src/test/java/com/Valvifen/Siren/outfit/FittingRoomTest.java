/*
 * Exercises ClothActivity, the 3D fitting room, where unity(name) lists the messages the activity
 * sent to the engine under that name. Tests assert on the ChangeModel, SetStature, AddCloth,
 * RemoveAllCloth and TakeScreenShotAndroid payloads. enter builds the activity and waits for four
 * groups, and wear opens a group, taps a garment and checks that exactly one AddCloth went out.
 * worn reads the titles along the bottom. From there the tests follow an outfit on to the
 * buy-together screen, ConfirmOrderActivity and SaveCollocationActivity, and check the server and
 * the local database afterwards.
 */
package com.Valvifen.Siren.outfit;

import static com.Valvifen.Siren.TestSupport.all;
import static com.Valvifen.Siren.TestSupport.texts;
import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.outfit.OutfitSupport.JSON;
import static com.Valvifen.Siren.outfit.OutfitSupport.addClothIds;
import static com.Valvifen.Siren.outfit.OutfitSupport.unity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Valvifen.Siren.Models.ModelStature;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.ClothActivity;
import com.Valvifen.Siren.activity.ConfirmOrderActivity;
import com.Valvifen.Siren.activity.LoginActivity;
import com.Valvifen.Siren.activity.SaveCollocationActivity;
import com.Valvifen.Siren.fragment.CartFragmentGoodsDetailsNew;
import com.Valvifen.Siren.orm.DAOManager;
import com.Valvifen.Siren.util.RequestHelper;
import com.fasterxml.jackson.databind.JsonNode;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.maxwin.view.XListView2;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The 3D fitting room (ClothActivity) against the shop stand-in and the Unity stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestSupport.PlainNativeActivity.class)
public class FittingRoomTest extends TestSupport.StandInTest {
    @Before
    public void setUp() {
        OutfitSupport.resetScreens();
    }

    /** Starts the fitting room and waits for the engine to load the model and the groups to come. */
    private ClothActivity enter() {
        // setup drives the activity through create, start and resume. The groups then arrive from
        // the server later, hence the wait for all four.
        ClothActivity cloth = Robolectric.buildActivity(ClothActivity.class).setup().get();
        ListView groups = (ListView) cloth.findViewById(R.id.cloth_type_obj_list);
        until(() -> groups.getAdapter().getCount() == 4);
        return cloth;
    }

    /** Picks the garment at position in the group at groupPosition, and waits for the engine to dress it. */
    private void wear(ClothActivity cloth, int groupPosition, int position) {
        ListView groups = (ListView) cloth.findViewById(R.id.cloth_type_obj_list);
        XListView2 clothes = (XListView2) cloth.findViewById(R.id.model_3d_cloth_list);
        // The group button opens the group list. performItemClick passes the position as the id
        // too, which the list's listener receives.
        cloth.findViewById(R.id.group_type_obj).performClick();
        groups.performItemClick(null, groupPosition, groupPosition);
        // Waits until the chosen group's garments include position, so the click below lands on a
        // loaded row.
        until(() -> clothes.getAdapter().getCount() > position);
        // Counting AddCloth before and after proves the tap sent exactly one. frames then lets the
        // activity finish dressing before the caller checks.
        int sent = unity("AddCloth").size();
        clothes.performItemClick(null, position, position);
        assertEquals(sent + 1, unity("AddCloth").size());
        TestSupport.frames();
    }

    /** The titles of the worn garments along the bottom. */
    private static List<String> worn(ClothActivity cloth) {
        return texts(cloth.findViewById(R.id.current_model_3d_obj_list), R.id.tvTitle);
    }

    @Test
    public void measurementsAreKeptAndSaved() throws Exception {
        // Logged in, so the saved measurements go to this user's models on the server.
        TestSupport.login("13800000001", "siren123");
        ClothActivity cloth = enter();
        SeekBar height = (SeekBar) cloth.findViewById(R.id.seek_bar_height);
        TextView heightText = (TextView) cloth.findViewById(R.id.tv_height);
        until(() -> "165".equals(heightText.getText().toString()));
        // a user without an own model starts from the default one, on the model and on the bars
        assertEquals("{\"type\":1}", unity("ChangeModel").get(0));
        assertEquals("165", JSON.readTree(unity("SetStature").get(0)).path("height").asText());
        // Progress maps to centimetres as 150 + progress: 15 shows 165 and 20 gives 170, so the
        // maximum of 35 reaches 185.
        assertEquals(35, height.getMax());
        assertEquals(15, height.getProgress());

        cloth.findViewById(R.id.stature_set).performClick();
        height.setProgress(20);
        // The listener is called by hand with fromUser true, as for a drag; the last SetStature
        // then carries height 170.
        shadowOf(height).getOnSeekBarChangeListener().onProgressChanged(height, 20, true);
        List<String> sent = unity("SetStature");
        assertEquals("{\"height\":\"170\"}", sent.get(sent.size() - 1));
        TestSupport.frames();
        // Waist follows height: after frames the waist text reads 66.
        assertEquals("66", ((TextView) cloth.findViewById(R.id.tv_waist)).getText().toString());

        cloth.findViewById(R.id.statureSave).performClick();
        until(() -> "ok".equals(ShadowToast.getTextOfLatestToast()));
        // The save lands at index 1 of the user's models. The server stores each value times 1000
        // (170 → 170000, 66 → 66000), while the local store keeps whole numbers.
        JsonNode saved = server.userByName("13800000001").models.get(1);
        assertEquals(170000, saved.path("height").asInt());
        assertEquals(66000, saved.path("waist").asInt());
        // Exactly one own-stature row is kept locally.
        List<ModelStature> kept = DAOManager.getInstance(cloth).queryMySelfStature();
        assertEquals(1, kept.size());
        assertEquals(170, kept.get(0).getHeight());
        assertEquals(66, kept.get(0).getWaist());
    }

    @Test
    public void savingMeasurementsTheServerNeverSentSavesNothing() throws Exception {
        // A session the server no longer knows: it refuses the user's own model, and none is kept.
        TestSupport.prefs().edit().putInt("user_id", user.id).putString("user_token", "expired").commit();
        // The local copy is deleted too, so no own model can come from the device either. commit
        // writes the preferences synchronously, before the activity starts.
        DAOManager.getInstance(RuntimeEnvironment.getApplication()).deleteMySelfStature();
        ClothActivity cloth = enter();
        cloth.findViewById(R.id.stature_set).performClick();
        TestSupport.frames();
        cloth.findViewById(R.id.statureSave).performClick();
        TestSupport.frames();
        // Saving while the server refused the user's own model must not create one.
        assertTrue(user.models.isEmpty());
    }

    @Test
    public void theLastBrandOfAPageCanBeChosen() {
        ClothActivity cloth = enter();
        XListView2 brands = (XListView2) cloth.findViewById(R.id.model_3d_brand_list);
        cloth.findViewById(R.id.ivBrand).performClick();
        // Brands load in pages. More than one must be loaded so that last is not 0.
        until(() -> brands.getAdapter().getCount() > 1);
        int last = brands.getAdapter().getCount() - 1;
        brands.performItemClick(null, last, last);
        // Choosing the last brand must work, and it hides the garment layout.
        assertEquals(View.INVISIBLE, cloth.findViewById(R.id.model_3d_obj_layout).getVisibility());
    }

    @Test
    public void theCatwalkHidesTheControlsUntilItIsOver() {
        ClothActivity cloth = enter();
        View play = cloth.findViewById(R.id.go_t_show);
        // Play hides itself at once. frames runs the catwalk to its end, after which play shows
        // again.
        play.performClick();
        assertEquals(View.GONE, play.getVisibility());
        TestSupport.frames();
        assertEquals(View.VISIBLE, play.getVisibility());
    }

    @Test
    public void switchingToTheMaleModelLoadsItsModelAndGroups() throws Exception {
        ClothActivity cloth = enter();
        cloth.findViewById(R.id.minusIv).performClick();
        cloth.findViewById(R.id.male_model).performClick();
        // Switching sends a second ChangeModel, with type 2, and clears the worn clothes with a
        // single RemoveAllCloth.
        until(() -> unity("ChangeModel").size() == 2);
        assertEquals("{\"type\":2}", unity("ChangeModel").get(1));
        assertEquals(1, unity("RemoveAllCloth").size());
        // a guest's bars follow the type's default model; the stand-in keeps the groups per type
        TextView heightText = (TextView) cloth.findViewById(R.id.tv_height);
        // 175 is the male default height for a guest, against 165 on the female model.
        until(() -> "175".equals(heightText.getText().toString()));
        wear(cloth, 1, 0);
        // Group 1 of the male model starts with garment 107.
        assertEquals(Arrays.asList(107), addClothIds());
        assertEquals(Arrays.asList("男式梭织运动夹克"), worn(cloth));
    }

    @Test
    public void aGarmentOfAGroupIsDressedOntoTheModel() throws Exception {
        ClothActivity cloth = enter();
        XListView2 clothes = (XListView2) cloth.findViewById(R.id.model_3d_cloth_list);
        wear(cloth, 0, 0);
        // the group 上衣 of the female model holds three garments
        assertEquals(3, clothes.getAdapter().getCount());
        JsonNode addCloth = JSON.readTree(unity("AddCloth").get(0));
        // The payload names product 101, but its model file is numbered 901, the kind of id
        // SaveCollocationActivity later receives in clothids. modeltype 1 is the female model.
        assertEquals(101, addCloth.path("id").asInt());
        assertTrue(addCloth.path("url").asText().endsWith("/model/dress/901.sir"));
        assertEquals(1, addCloth.path("clothtype").asInt());
        assertEquals(1, addCloth.path("modeltype").asInt());
        assertEquals(2, addCloth.path("layer").asInt());
        assertEquals(Arrays.asList("女式纯棉圆领T恤"), worn(cloth));

        wear(cloth, 2, 0);
        // Garments add up along the bottom in the order they were worn.
        assertEquals(Arrays.asList("女式纯棉圆领T恤", "女式高腰直筒牛仔裤"), worn(cloth));
    }

    @Test
    public void whatIsTriedOnIsBoughtTogether() throws Exception {
        TestSupport.login("13800000001", "siren123");
        ClothActivity cloth = enter();
        wear(cloth, 0, 0);
        wear(cloth, 2, 0);
        cloth.findViewById(R.id.add_cart).performClick();
        Intent buy = shadowOf(cloth).getNextStartedActivity();
        assertEquals(CartFragmentGoodsDetailsNew.class.getName(), buy.getComponent().getClassName());
        // ids lists the worn products in wearing order, comma separated.
        assertEquals("101,104", buy.getStringExtra("ids"));

        CartFragmentGoodsDetailsNew list = Robolectric.buildActivity(CartFragmentGoodsDetailsNew.class, buy).setup().get();
        TextView checkout = (TextView) list.findViewById(R.id.cart_count);
        until(() -> "结算(2)".equals(checkout.getText().toString()));
        assertEquals("￥578.00", ((TextView) list.findViewById(R.id.total_price)).getText().toString());
        // grouped by brand: Levi's before 优衣库
        List<String> titles = texts(list.findViewById(R.id.cart_item_list), R.id.tvTitle);
        // Brand header rows carry an empty title; dropping them leaves the goods in list order.
        titles.removeIf(String::isEmpty);
        assertEquals(Arrays.asList("女式高腰直筒牛仔裤", "女式纯棉圆领T恤"), titles);
        checkout.performClick();
        Intent confirm = shadowOf(list).getNextStartedActivity();
        assertEquals(ConfirmOrderActivity.class.getName(), confirm.getComponent().getClassName());
        @SuppressWarnings("unchecked")
        List<Productids> goods = (ArrayList<Productids>) confirm.getSerializableExtra("productarr");
        List<Integer> ids = new ArrayList<>();
        for (Productids p : goods) {
            ids.add(p.getId());
        }
        // productarr follows the list's brand order, 104 then 101, not the wearing order.
        assertEquals(Arrays.asList(104, 101), ids);
    }

    @Test
    public void aCountTypedOnTheBuyTogetherScreenSettlesOnWhatIsInStock() throws Exception {
        TestSupport.login("13800000001", "siren123");
        ClothActivity cloth = enter();
        wear(cloth, 0, 0);
        wear(cloth, 2, 0);
        cloth.findViewById(R.id.add_cart).performClick();
        CartFragmentGoodsDetailsNew list = Robolectric.buildActivity(CartFragmentGoodsDetailsNew.class,
                shadowOf(cloth).getNextStartedActivity()).setup().get();
        until(() -> "结算(2)".equals(((TextView) list.findViewById(R.id.cart_count)).getText().toString()));

        // The rows of this screen carry no stock: any count is cut to 0, and 0 stays 0.
        EditText count = (EditText) all(list.findViewById(R.id.cart_item_list), R.id.count,
                v -> v.getVisibility() == View.VISIBLE).get(0);
        // Typing 3 into the first visible count field is expected to turn it straight into 0.
        count.setText("3");
        assertEquals("0", count.getText().toString());
    }

    @Test
    public void buyingNeedsALoginAndClothesOnTheShelf() throws Exception {
        ClothActivity cloth = enter();
        cloth.findViewById(R.id.add_cart).performClick();
        // As a guest, buying opens LoginActivity instead.
        Intent login = shadowOf(cloth).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        TestSupport.login("13800000001", "siren123");
        cloth.findViewById(R.id.add_cart).performClick();
        // Logged in but wearing nothing gives only a toast, and no screen opens.
        assertEquals("您还没有试穿衣服", ShadowToast.getTextOfLatestToast());

        // the male T恤 115 is off the shelf: trying it on works, buying it does not
        cloth.findViewById(R.id.male_model).performClick();
        until(() -> unity("ChangeModel").size() == 2);
        ListView groups = (ListView) cloth.findViewById(R.id.cloth_type_obj_list);
        until(() -> groups.getAdapter().getCount() == 4);
        // Position 1 of the male model's first group is the off-shelf garment: it is dressed, but
        // buying shows a dialog and starts no screen.
        wear(cloth, 0, 1);
        cloth.findViewById(R.id.add_cart).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("亲,商品已下架", shadowOf(dialog).getTitle().toString());
        assertEquals(null, shadowOf(cloth).getNextStartedActivity());
    }

    @Test
    public void aSavedOutfitIsAmongTheUsersOutfits() throws Exception {
        TestSupport.login("13800000001", "siren123");
        ClothActivity cloth = enter();
        wear(cloth, 0, 0);
        wear(cloth, 2, 0);
        cloth.findViewById(R.id.minusIv).performClick();
        cloth.findViewById(R.id.save_collocation).performClick();
        // idleFor 400 ms lets the delayed screenshot request and the start of the save screen run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(Arrays.asList("screen_shot.jpg"), unity("TakeScreenShotAndroid"));
        // The engine view is the first child of unity_layout; its size becomes the cover size
        // checked below.
        View scene = ((ViewGroup) cloth.findViewById(R.id.unity_layout)).getChildAt(0);
        Intent save = shadowOf(cloth).getNextStartedActivity();
        assertEquals(SaveCollocationActivity.class.getName(), save.getComponent().getClassName());
        // clothids carries the model file ids 901 and 905, not the product ids.
        assertEquals("901,905", save.getStringExtra("clothids"));

        SaveCollocationActivity screen = Robolectric.buildActivity(SaveCollocationActivity.class, save).setup().get();
        GridView styles = (GridView) screen.findViewById(R.id.style_obj_grid);
        until(() -> styles.getAdapter().getCount() == 6);
        ((EditText) screen.findViewById(R.id.sz_title)).setText("上班这样穿");
        // The style at position 1 is saved as style 2.
        styles.performItemClick(null, 1, 1);
        screen.findViewById(R.id.share).performClick();
        until(() -> "保存成功,".equals(ShadowToast.getTextOfLatestToast()));

        // Reads the user's outfits back through the app's own request; the first item is the one
        // just saved.
        JsonNode newest = TestSupport.call((a, h) -> RequestHelper.getCollocationByUID(a, 1, 0, 0, 20, h)).path("items").path(0);
        assertEquals("上班这样穿", newest.path("title").asText());
        // the cover is the engine's picture of the scene
        assertEquals(scene.getWidth(), newest.path("cover_width").asInt());
        assertEquals(scene.getHeight(), newest.path("cover_height").asInt());
        // The user had two outfits, so the new one sits at index 2, with goods given as the
        // product ids 101 and 104.
        JsonNode kept = server.userByName("13800000001").collocations.get(2);
        assertEquals("[101,104]", kept.path("goods").toString());
        assertEquals("[2]", kept.path("styles").toString());
        assertEquals(1, kept.path("state").asInt());
    }

    @Test
    public void savingNeedsClothesOnAndATitle() throws Exception {
        TestSupport.login("13800000001", "siren123");
        ClothActivity cloth = enter();
        cloth.findViewById(R.id.save_collocation).performClick();
        // With nothing worn, save shows a toast and no screenshot is taken.
        assertEquals("您还没有试穿衣服", ShadowToast.getTextOfLatestToast());
        assertTrue(unity("TakeScreenShotAndroid").isEmpty());

        wear(cloth, 0, 0);
        cloth.findViewById(R.id.save_collocation).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        SaveCollocationActivity screen = Robolectric.buildActivity(SaveCollocationActivity.class,
                shadowOf(cloth).getNextStartedActivity()).setup().get();
        GridView styles = (GridView) screen.findViewById(R.id.style_obj_grid);
        until(() -> styles.getAdapter().getCount() == 6);
        screen.findViewById(R.id.share).performClick();
        // Sharing with an empty title only shows a toast; the server still holds the user's two
        // earlier outfits.
        assertEquals("请输入标题", ShadowToast.getTextOfLatestToast());
        assertEquals(2, server.userByName("13800000001").collocations.size());
    }
}
