package com.Valvifen.Siren.space;

import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.space.SpaceSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.BindCardActivity;
import com.Valvifen.Siren.activity.CardActivity;
import com.Valvifen.Siren.activity.MineActivity;

import java.util.ArrayList;
import java.util.Arrays;

import me.maxwin.view.XListView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardTest extends TestSupport.LoggedInTest {
    /** The bind screen the first row of a card list opens, with a number (and password) typed and sent. */
    private static BindCardActivity bind(Activity opener, String from, String cardnum, String password) {
        BindCardActivity bind = TestSupport.started(opener, BindCardActivity.class);
        assertEquals(from, bind.getIntent().getStringExtra("from"));
        ((EditText) bind.findViewById(R.id.cardnum)).setText(cardnum);
        if (password != null) {
            ((EditText) bind.findViewById(R.id.cardpassword)).setText(password);
        }
        bind.findViewById(R.id.bind).performClick();
        return bind;
    }

    @Test
    public void couponsGiftCardsAndPointsAreListed() {
        MineActivity mine = SpaceSupport.mine(R.id.ll_gif);
        View screen = TestSupport.screen(mine);
        View coupons = screen.findViewById(R.id.youhuicard_list);
        View points = screen.findViewById(R.id.integral_listview);
        until(() -> texts(coupons, R.id.cardnum).size() == 3);
        assertEquals(Arrays.asList("", "编号:YH20150001", "编号:YH20150002"), texts(coupons, R.id.cardnum));
        assertEquals(Arrays.asList("", "20.0", "150.0"), texts(coupons, R.id.money));

        screen.findViewById(R.id.iv_gif).performClick();
        TestSupport.frames();
        View giftcards = screen.findViewById(R.id.giftcard_list);
        assertEquals(View.VISIBLE, giftcards.getVisibility());
        assertEquals(Arrays.asList("", "Siren 实体店礼品卡"), texts(giftcards, R.id.cardnum));

        // the points list shows once its first page has come
        until(() -> {
            screen.findViewById(R.id.iv_integral).performClick();
            return texts(points, R.id.tvIntegral).size() == 3;
        });
        assertEquals("120", SpaceSupport.texts(screen.findViewById(R.id.max_jifen_layout), R.id.max_jifen).get(0));
        assertEquals(Arrays.asList("-30", "50", "100"), texts(points, R.id.tvIntegral));
        assertEquals(Arrays.asList("订单抵扣", "购物赠送", "注册赠送"), texts(points, R.id.tvDetail));
    }

    @Test
    public void aCouponAndAGiftCardAreBoundAndTheListsReload() {
        MineActivity mine = SpaceSupport.mine(R.id.ll_gif);
        View screen = TestSupport.screen(mine);
        XListView2 coupons = (XListView2) screen.findViewById(R.id.youhuicard_list);
        XListView2 giftcards = (XListView2) screen.findViewById(R.id.giftcard_list);
        until(() -> texts(coupons, R.id.cardnum).size() == 3);

        coupons.performItemClick(null, 0, 0);
        BindCardActivity bind = bind(mine, "youhuicard", "YH50NEW001", null);
        until(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());
        shadowOf(mine).receiveResult(bind.getIntent(), Activity.RESULT_OK, null);
        until(() -> texts(coupons, R.id.cardnum).contains("编号:YH50NEW001"));

        screen.findViewById(R.id.iv_gif).performClick();
        giftcards.performItemClick(null, 0, 0);
        BindCardActivity bindGift = bind(mine, "giftcard", "GC88000002", "135790");
        until(bindGift::isFinishing);
        shadowOf(mine).receiveResult(bindGift.getIntent(), Activity.RESULT_OK, null);
        until(() -> texts(giftcards, R.id.money).equals(Arrays.asList("", "200.0", "100.0")));
    }

    @Test
    public void anUnknownBoundOrEmptyCodeAndAWrongPasswordAreRefused() {
        Intent coupon = new Intent(RuntimeEnvironment.getApplication(), BindCardActivity.class)
                .putExtra("from", "youhuicard");
        BindCardActivity bind = Robolectric.buildActivity(BindCardActivity.class, coupon).setup().get();
        EditText cardnum = (EditText) bind.findViewById(R.id.cardnum);
        bind.findViewById(R.id.bind).performClick();
        assertEquals("卡号不能为空", ShadowToast.getTextOfLatestToast());
        cardnum.setText("YH00000000");
        bind.findViewById(R.id.bind).performClick();
        until(() -> "卡号不存在".equals(ShadowToast.getTextOfLatestToast()));
        cardnum.setText("YH20150001");
        bind.findViewById(R.id.bind).performClick();
        until(() -> "该卡已被绑定".equals(ShadowToast.getTextOfLatestToast()));

        bind.findViewById(R.id.iv_bind_gif).performClick();
        EditText password = (EditText) bind.findViewById(R.id.cardpassword);
        assertEquals(View.VISIBLE, password.getVisibility());
        cardnum.setText("GC88000002");
        bind.findViewById(R.id.bind).performClick();
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        password.setText("000000");
        bind.findViewById(R.id.bind).performClick();
        until(() -> "卡密码不正确".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(bind.isFinishing());
    }

    /** CardActivity as order confirmation starts it, for one product of the given price. */
    private static CardActivity picker(double price) {
        Productids product = new Productids();
        product.setPrice(price);
        product.setCount(1);
        product.setPinpaiid(1);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CardActivity.class)
                .putIntegerArrayListExtra("use_you_hui_card_id", new ArrayList<Integer>())
                .putIntegerArrayListExtra("use_gift_card_id", new ArrayList<Integer>())
                .putExtra("max_jifen", 0)
                .putExtra("use_jifen", 0)
                .putExtra("maxYouHuiMoney", 0.0)
                .putExtra("products", new ArrayList<Productids>(Arrays.asList(product)));
        CardActivity picker = Robolectric.buildActivity(CardActivity.class, intent).setup().get();
        ListView coupons = (ListView) picker.findViewById(R.id.youhuicard_list);
        until(() -> texts(coupons, R.id.cardnum).size() == 3);
        return picker;
    }

    private static void tap(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, position);
    }

    @Test
    public void thePickerReturnsTheChosenCardIds() {
        CardActivity picker = picker(300);
        tap((ListView) picker.findViewById(R.id.youhuicard_list), 2);
        picker.findViewById(R.id.iv_gif).performClick();
        ListView giftcards = (ListView) picker.findViewById(R.id.giftcard_list);
        TestSupport.frames();
        tap(giftcards, 1);
        picker.findViewById(R.id.use_card).performClick();

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(Arrays.asList(2), result.getIntegerArrayListExtra("use_you_hui_card_id"));
        assertEquals(Arrays.asList(1), result.getIntegerArrayListExtra("use_gift_card_id"));
        assertEquals(0, result.getIntExtra("use_jifen", -1));
    }

    @Test
    public void pointsExcludeCouponsAndStayWithinTheBalanceAndAFifthOfThePrice() {
        CardActivity picker = picker(300);
        ListView coupons = (ListView) picker.findViewById(R.id.youhuicard_list);
        tap(coupons, 1);
        picker.findViewById(R.id.iv_integral).performClick();
        assertEquals("积分与优惠券不能同时使用!", ShadowToast.getTextOfLatestToast());
        tap(coupons, 1);
        picker.findViewById(R.id.iv_integral).performClick();
        EditText useJifen = (EditText) picker.findViewById(R.id.use_jifen);
        useJifen.setText("200");
        picker.findViewById(R.id.ivConfirmBind).performClick();
        assertEquals("积分不足", ShadowToast.getTextOfLatestToast());
        useJifen.setText("100");
        picker.findViewById(R.id.ivConfirmBind).performClick();
        assertEquals(100, shadowOf(picker).getResultIntent().getIntExtra("use_jifen", -1));

        CardActivity cheap = picker(2);
        cheap.findViewById(R.id.iv_integral).performClick();
        ((EditText) cheap.findViewById(R.id.use_jifen)).setText("100");
        cheap.findViewById(R.id.ivConfirmBind).performClick();
        assertEquals("积分不能大于商品总价的20%", ShadowToast.getTextOfLatestToast());
        assertFalse(cheap.isFinishing());
    }
}
