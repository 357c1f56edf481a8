/*
 * Exercises the address screens: the list reached from MineActivity, AddressItemActivity as a
 * picker, and UpdateAddressActivity as the add and edit form. A test opens a list, taps add or
 * edit, fills the form with fill, and save taps save, waits for the form to finish with RESULT_OK
 * and hands that result to the opener; the checks then wait on the list's rows. The last test
 * builds the form on its own to check its checks and the server's answer for an unknown address.
 */
package com.Valvifen.Siren.space;

import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.space.SpaceSupport.all;
import static com.Valvifen.Siren.space.SpaceSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.Valvifen.Siren.Models.AddressItem;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.AddressItemActivity;
import com.Valvifen.Siren.activity.MineActivity;
import com.Valvifen.Siren.activity.UpdateAddressActivity;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddressTest extends TestSupport.LoggedInTest {
    /** Fills the edit screen's form. */
    private static void fill(Activity edit, String name, String mob, String shen, String shi, String qu, String more) {
        ((EditText) edit.findViewById(R.id.name)).setText(name);
        ((EditText) edit.findViewById(R.id.mob)).setText(mob);
        ((EditText) edit.findViewById(R.id.shen)).setText(shen);
        ((EditText) edit.findViewById(R.id.shi)).setText(shi);
        ((EditText) edit.findViewById(R.id.qu)).setText(qu);
        ((EditText) edit.findViewById(R.id.more)).setText(more);
    }

    /** Opens the edit screen the tap started, lets it do its job and hands its result back. */
    private static UpdateAddressActivity editScreen(Activity opener, View tapped) {
        tapped.performClick();
        return TestSupport.started(opener, UpdateAddressActivity.class);
    }

    private static void save(Activity opener, UpdateAddressActivity edit) {
        edit.findViewById(R.id.save).performClick();
        // Only after the form finishes are its result code and the result sent to the opener
        // checked.
        until(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        // Robolectric does not pass the finished form's result to the opener by itself, so it is
        // given explicitly; the later waits on the list depend on the opener acting on it.
        shadowOf(opener).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
    }

    @Test
    public void addressesAreListedAddedAndDeletedFromMine() {
        MineActivity mine = SpaceSupport.mine(R.id.address_ll);
        View screen = TestSupport.screen(mine);
        View list = screen.findViewById(R.id.address_item_list);
        // One address exists at the start, which is why the list is expected to grow to two after
        // the add.
        until(() -> texts(list, R.id.name).size() == 1);

        UpdateAddressActivity edit = editScreen(mine, screen.findViewById(R.id.linadd));
        // The "topic" extra tells the form whether it adds or updates; a tap on linadd sends
        // "add_address".
        assertEquals("add_address", edit.getIntent().getStringExtra("topic"));
        fill(edit, "王小明", "13911112222", "上海市", "上海市", "徐汇区", "漕溪北路 8 号");
        save(mine, edit);
        until(() -> texts(list, R.id.name).size() == 2);
        assertEquals(Arrays.asList("小西", "王小明"), texts(list, R.id.name));
        // The address line joins province, city and district with commas and puts ", " before the
        // detail, as the expected text shows for the values filled in above.
        assertEquals("上海市,上海市,徐汇区, 漕溪北路 8 号", texts(list, R.id.txt_address).get(1));

        all(list, R.id.lindel).get(0).performClick();
        // Deleting asks first: only the dialog's positive button removes the address. One row then
        // remains, so the blank view stays GONE.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> texts(list, R.id.name).equals(Arrays.asList("王小明")));
        assertEquals(View.GONE, screen.findViewById(R.id.blank).getVisibility());
    }

    @Test
    public void anAddressIsEditedAndTheListReloads() {
        MineActivity mine = SpaceSupport.mine(R.id.address_ll);
        View list = TestSupport.screen(mine).findViewById(R.id.address_item_list);
        until(() -> texts(list, R.id.name).size() == 1);

        // Editing the first row sends "update_address" and fills the form with that address; only
        // the detail field is changed before saving.
        UpdateAddressActivity edit = editScreen(mine, all(list, R.id.linedit).get(0));
        assertEquals("update_address", edit.getIntent().getStringExtra("topic"));
        assertEquals("小西", ((EditText) edit.findViewById(R.id.name)).getText().toString());
        ((EditText) edit.findViewById(R.id.more)).setText("文三路 100 号");
        save(mine, edit);
        until(() -> texts(list, R.id.txt_address).equals(Arrays.asList("浙江省,杭州市,西湖区, 文三路 100 号")));
    }

    @Test
    public void thePickerReturnsTheTappedAddressOrTheDefault() {
        Intent pick = new Intent(RuntimeEnvironment.getApplication(), AddressItemActivity.class);
        // The picker is built with its own intent so its result can be read from the shadow after
        // it finishes.
        AddressItemActivity picker = Robolectric.buildActivity(AddressItemActivity.class, pick).setup().get();
        View list = picker.findViewById(R.id.address_item_list);
        until(() -> texts(list, R.id.name).size() == 1);
        UpdateAddressActivity edit = editScreen(picker, picker.findViewById(R.id.linadd));
        fill(edit, "王小明", "13911112222", "上海市", "上海市", "徐汇区", "漕溪北路 8 号");
        save(picker, edit);
        until(() -> texts(list, R.id.name).size() == 2);

        // Tapping a row finishes the picker at once and puts that row's address under the
        // "address_item" extra.
        all(list, R.id.lin_item).get(1).performClick();
        assertTrue(picker.isFinishing());
        AddressItem picked = (AddressItem) shadowOf(picker).getResultIntent().getSerializableExtra("address_item");
        assertEquals("王小明", picked.getRejname());

        AddressItemActivity again = Robolectric.buildActivity(AddressItemActivity.class, pick).setup().get();
        until(() -> texts(again.findViewById(R.id.address_item_list), R.id.name).size() == 2);
        // Backing out of a new picker without a tap returns the default address (isdefault 1), not
        // the one added last.
        again.onBackPressed();
        AddressItem byDefault = (AddressItem) shadowOf(again).getResultIntent().getSerializableExtra("address_item");
        assertEquals("小西", byDefault.getRejname());
        assertEquals(1, byDefault.getIsdefault());
    }

    @Test
    public void aWrongFormIsRefusedOnTheScreenAndAnUnknownAddressByTheServer() {
        Intent add = new Intent(RuntimeEnvironment.getApplication(), UpdateAddressActivity.class)
                .putExtra("topic", "add_address");
        UpdateAddressActivity edit = Robolectric.buildActivity(UpdateAddressActivity.class, add).setup().get();
        fill(edit, "王小明", "1391111", "上海市", "上海市", "徐汇区", "漕溪北路 8 号");
        // Checks on the form run without a request: the toast is read straight away with no wait,
        // for a seven-digit phone number and then for an empty detail field.
        edit.findViewById(R.id.save).performClick();
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        fill(edit, "王小明", "13911112222", "上海市", "上海市", "徐汇区", "");
        edit.findViewById(R.id.save).performClick();
        assertEquals("请输入详细地址", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        // Id 999 is not on the server, so saving it is refused there: a toast is shown and the
        // form stays open.
        AddressItem gone = new AddressItem();
        gone.setId(999);
        Intent update = new Intent(RuntimeEnvironment.getApplication(), UpdateAddressActivity.class)
                .putExtra("topic", "update_address").putExtra("address_item", gone);
        UpdateAddressActivity stale = Robolectric.buildActivity(UpdateAddressActivity.class, update).setup().get();
        fill(stale, "王小明", "13911112222", "上海市", "上海市", "徐汇区", "漕溪北路 8 号");
        stale.findViewById(R.id.save).performClick();
        until(() -> "收货地址不存在".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());
    }
}
