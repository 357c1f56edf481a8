/*
 * Checks the tracking screen in two ways. The first opens it from a list of the mine tab for a
 * shipped line; the second starts it directly with a product line that has no tracking. The first
 * waits for the scroll view, then checks the brand, title, carrier, waybill, state and two route
 * entries. The second expects the no-data view with the scroll view hidden.
 */
package com.Valvifen.Siren.orders;

import static com.Valvifen.Siren.TestSupport.all;
import static com.Valvifen.Siren.TestSupport.screen;
import static com.Valvifen.Siren.TestSupport.started;
import static com.Valvifen.Siren.TestSupport.text;
import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.orders.OrdersSupport.mine;
import static com.Valvifen.Siren.orders.OrdersSupport.row;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.LogisticsInfoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tracking a shipped order line (LogisticsInfoActivity, APIOrder/getwl). */
@RunWith(RobolectricTestRunner.class)
public class LogisticsTest extends TestSupport.LoggedInTest {
    @Test
    public void aShippedLineShowsItsCarrierAndRoute() {
        TestSupport.Host host = mine(R.id.stay_order_layout);
        View list = screen(host).findViewById(R.id.confirm_list);
        // The row only appears once the list has loaded, so the test waits for it before tapping
        // that row's tracking button.
        until(() -> row(list, "男式印花短袖T恤") != null);
        row(list, "男式印花短袖T恤").findViewById(R.id.wuliuBtn).performClick();
        LogisticsInfoActivity logistics = started(host, LogisticsInfoActivity.class);
        View page = logistics.getWindow().getDecorView();

        until(() -> page.findViewById(R.id.scrollview).getVisibility() == View.VISIBLE);
        assertEquals("美特斯邦威", text(page, R.id.tvPinPai));
        assertEquals("男式印花短袖T恤", text(page, R.id.tvTitle));
        assertEquals("中通快递", text(page, R.id.txtwlname));
        assertEquals("运单编号: ZT7730091542", text(page, R.id.txtwlnumber));
        assertEquals("物流状态: 在途", text(page, R.id.txtwlstate));
        // Route entries are laid out after the details appear, so frames() runs before counting
        // them; two are expected, and the first is checked word for word.
        TestSupport.frames();
        assertEquals(2, all(page, R.id.content).size());
        assertEquals("【广州市】快件已从广州中心发出，下一站 杭州中心",
                ((TextView) all(page, R.id.content).get(0)).getText().toString());
    }

    @Test
    public void aLineNotShippedHasNoLogistics() {
        // A line built by hand, holding only an order number, a title and a price, is what the
        // screen receives as its productids extra; no tracking exists for it.
        Productids gift = new Productids();
        gift.setOrdernum_c("1607010003-1");
        gift.setTitle("阳澄湖大闸蟹礼券（4对装）");
        gift.setPrice(288.0);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LogisticsInfoActivity.class);
        intent.putExtra("productids", gift);
        LogisticsInfoActivity logistics = Robolectric.buildActivity(LogisticsInfoActivity.class, intent).setup().get();
        View page = logistics.getWindow().getDecorView();

        // The no-data view and the state line's message take the place of the details, and the
        // scroll view stays gone.
        until(() -> page.findViewById(R.id.relnodata).getVisibility() == View.VISIBLE);
        assertEquals("没有查询到物流信息", text(page, R.id.txtwlstate));
        assertEquals(View.GONE, page.findViewById(R.id.scrollview).getVisibility());
    }
}
