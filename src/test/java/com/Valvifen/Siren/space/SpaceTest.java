package com.Valvifen.Siren.space;

import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.space.SpaceSupport.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.MineActivity;
import com.Valvifen.Siren.fragment.GoodsDetailFragment;
import com.Valvifen.Siren.fragment.HomeSpaceFragment;

import java.util.Arrays;

import me.maxwin.view.XListView2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A user's space: favourites, outfits, follows and fans, and following from it. User 1 follows 2; 3 follows 1 and 2. */
@RunWith(RobolectricTestRunner.class)
public class SpaceTest extends TestSupport.StandInTest {
    /** Opens the space of the user as MineFunctionFragment does from its follows and fans lists. */
    private static TestSupport.Host space(int userId) {
        HomeSpaceFragment fragment = new HomeSpaceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("user_id", userId);
        bundle.putBoolean("hide_footbar", false);
        fragment.setArguments(bundle);
        return TestSupport.host(fragment);
    }

    /** A view of the profile header (its ids repeat in the list rows, where SpaceSupport.all does not look). */
    private static TextView header(TestSupport.Host host, int id) {
        return (TextView) host.findViewById(R.id.header_layout).findViewById(id);
    }

    @Test
    public void aSpaceShowsTheFavouriteGoodsAndThePublicOutfits() throws Exception {
        TestSupport.login("13800000001", "siren123");
        TestSupport.Host host = space(2);
        XListView2 favourites = (XListView2) host.findViewById(R.id.fav_collocation_list);
        until(() -> texts(favourites, R.id.tvTitle).size() == 3);
        assertEquals("阿梅", header(host, R.id.nickname).getText().toString());
        assertEquals(Arrays.asList("女式速干运动T恤", "男式纯色圆领T恤", "女式轻盈跑步鞋"), texts(favourites, R.id.tvTitle));
        assertEquals("3", header(host, R.id.likenum_tv).getText().toString());

        favourites.performItemClick(null, 1, 1);
        assertEquals("亲,商品已下架", shadowTitle());
        favourites.performItemClick(null, 0, 0);
        host.getSupportFragmentManager().executePendingTransactions();
        Fragment top = TestSupport.top(host);
        assertTrue(top instanceof GoodsDetailFragment);
        assertEquals("118", top.getArguments().getString("goodsid"));
    }

    private static String shadowTitle() {
        return org.robolectric.Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
    }

    @Test
    public void ownSpaceListsPublicOutfitsAndFavouriteOutfitsWithoutAFollowButton() throws Exception {
        TestSupport.login("13800000001", "siren123");
        TestSupport.Host host = space(1);
        XListView2 favourites = (XListView2) host.findViewById(R.id.fav_collocation_list);
        until(() -> texts(favourites, R.id.tvTitle).equals(Arrays.asList("男友风夹克")));
        assertEquals(View.INVISIBLE, header(host, R.id.follow).getVisibility());

        host.findViewById(R.id.collocationsnum_layout).performClick();
        XListView2 outfits = (XListView2) host.findViewById(R.id.collocation_item_list);
        until(() -> texts(outfits, R.id.tvTitle).equals(Arrays.asList("通勤简约风")));
    }

    @Test
    public void fromMineAFollowedUsersSpaceOpensOnTheirFollows() throws Exception {
        TestSupport.login("13600000003", "north789");
        MineActivity mine = Robolectric.buildActivity(MineActivity.class).setup().get();
        mine.findViewById(R.id.followsnum_layout).performClick();
        XListView2 follows = (XListView2) mine.findViewById(R.id.follows_list);
        until(() -> texts(follows, R.id.nickname).equals(Arrays.asList("小西", "阿梅")));

        follows.performItemClick(null, 1, 1);
        mine.getSupportFragmentManager().executePendingTransactions();
        Fragment top = TestSupport.top(mine);
        assertTrue(top instanceof HomeSpaceFragment);
        View space = top.getView();
        until(() -> "阿梅".equals(((TextView) space.findViewById(R.id.header_layout).findViewById(R.id.nickname)).getText().toString())
                && space.findViewById(R.id.relnodata).getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, space.findViewById(R.id.follows_list).getVisibility());
    }

    @Test
    public void followsAndFansAreListed() throws Exception {
        TestSupport.login("13800000001", "siren123");
        TestSupport.Host host = space(2);
        until(() -> "2".equals(header(host, R.id.fansnum_tv).getText().toString()));

        host.findViewById(R.id.fansnum_layout).performClick();
        View fans = host.findViewById(R.id.fans_list);
        until(() -> texts(fans, R.id.nickname).equals(Arrays.asList("小西", "小北")));
        // no follow button on one's own row; the other fan is not followed yet
        assertEquals(View.INVISIBLE, SpaceSupport.all(fans, R.id.follow).get(0).getVisibility());
        assertEquals("关注", texts(fans, R.id.follow).get(1));

        host.findViewById(R.id.followsnum_layout).performClick();
        until(() -> host.findViewById(R.id.relnodata).getVisibility() == View.VISIBLE);
    }

    @Test
    public void followingAndUnfollowingChangeTheOtherUsersFans() throws Exception {
        TestSupport.login("13800000001", "siren123");
        TestSupport.Host host = space(3);
        TextView follow = header(host, R.id.follow);
        until(() -> "关注".equals(follow.getText().toString()) && follow.getVisibility() == View.VISIBLE
                && "0".equals(header(host, R.id.fansnum_tv).getText().toString()));
        host.findViewById(R.id.fansnum_layout).performClick();
        View fans = host.findViewById(R.id.fans_list);

        follow.performClick();
        until(() -> texts(fans, R.id.nickname).equals(Arrays.asList("小西")));
        assertEquals("取消关注", follow.getText().toString());
        assertEquals("1", header(host, R.id.fansnum_tv).getText().toString());

        follow.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        until(() -> texts(fans, R.id.nickname).isEmpty() && "关注".equals(follow.getText().toString()));
        assertEquals("0", header(host, R.id.fansnum_tv).getText().toString());
        assertEquals(View.VISIBLE, host.findViewById(R.id.relnodata).getVisibility());
    }

    @Test
    public void aVisitorMustLogInToFollowAndAnUnknownUserIsSaidSo() {
        TestSupport.Host host = space(3);
        TextView follow = header(host, R.id.follow);
        until(() -> "小北".equals(header(host, R.id.nickname).getText().toString()));
        assertEquals("关注", follow.getText().toString());
        follow.performClick();
        until(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("关注", follow.getText().toString());

        space(99);
        until(() -> "帐号不存在".equals(ShadowToast.getTextOfLatestToast()));
    }
}
