package com.Valvifen.Siren.cart;

import static com.Valvifen.Siren.TestSupport.call;
import static com.Valvifen.Siren.TestSupport.texts;
import static com.Valvifen.Siren.TestSupport.until;

import android.view.View;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.activity.CartActivity;
import com.Valvifen.Siren.util.RequestHelper;

import org.robolectric.Robolectric;

/** What the cart tests share: going from the cart to checkout. */
final class CartSupport {
    private CartSupport() {
    }

    /** Puts these lines in the stand-in's cart, opens the cart and taps checkout; returns the cart. */
    static CartActivity checkout(String prodata, int lines) throws Exception {
        call((a, h) -> RequestHelper.setCart(a, "{\"prodata\":" + prodata + ",\"type\":1}", h));
        CartActivity cart = Robolectric.buildActivity(CartActivity.class).setup().get();
        View root = cart.getWindow().getDecorView();
        until(() -> texts(root, R.id.colorname).stream().filter(t -> t.startsWith("规格")).count() == lines);
        root.findViewById(R.id.cart_count).performClick();
        return cart;
    }
}
