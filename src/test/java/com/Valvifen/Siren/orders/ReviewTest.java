/*
 * Covers reviewing a line of the received order 1606200002. The line's comment button opens
 * AddGoodsReviewActivity, where the test types the text, supplies a picture and sends the review.
 * The picture comes either through the camera intent's output file or through an album content Uri
 * that a RoboCursor resolves to a file path. Success is judged by the review the server stores and
 * its one image. It is also judged by the line's button switching to its reviewed label once the
 * result is handed back to the detail.
 */
package com.Valvifen.Siren.orders;

import static com.Valvifen.Siren.TestSupport.started;
import static com.Valvifen.Siren.TestSupport.text;
import static com.Valvifen.Siren.TestSupport.until;
import static com.Valvifen.Siren.orders.OrdersSupport.account;
import static com.Valvifen.Siren.orders.OrdersSupport.confirm;
import static com.Valvifen.Siren.orders.OrdersSupport.giveResult;
import static com.Valvifen.Siren.orders.OrdersSupport.mine;
import static com.Valvifen.Siren.orders.OrdersSupport.order;
import static com.Valvifen.Siren.orders.OrdersSupport.row;
import static com.Valvifen.Siren.orders.OrdersSupport.untilToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;

import com.Valvifen.Siren.R;
import com.Valvifen.Siren.TestSupport;
import com.Valvifen.Siren.activity.AddGoodsReviewActivity;
import com.Valvifen.Siren.activity.OrderDetailActivity;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reviewing a received order's goods with a picture (AddGoodsReviewActivity, APIGoods/AddReview, UploadReviewImage). */
@RunWith(RobolectricTestRunner.class)
public class ReviewTest extends TestSupport.LoggedInTest {
    /**
     * The device's media scanner, which Android asks to index a file:// photo target before it
     * opens the camera; it answers with the file's own address.
     */
    public static class MediaScanner extends ContentProvider {
        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.fromFile(new File(arg)));
            return out;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    @Before
    public void setUp() {
        // Registers MediaScanner for MediaStore.AUTHORITY, so calls to that authority reach it in
        // every test.
        Robolectric.setupContentProvider(MediaScanner.class, MediaStore.AUTHORITY);
    }

    /** The detail of the received order 1606200002, opened from the list of all orders. */
    private static OrderDetailActivity receivedOrder(TestSupport.Host host) {
        // Finds the order through the shared helper by the title of its first line, the line whose
        // hascomment and back_status these tests check.
        return OrdersSupport.detail(host, "女式碎花雪纺衬衫");
    }

    @Test
    public void aReceivedLineIsReviewedWithAPicture() throws Exception {
        TestSupport.Host host = mine(R.id.all_layout);
        OrderDetailActivity detail = receivedOrder(host);
        View line = row(detail.findViewById(R.id.productids_list), "女式碎花雪纺衬衫");
        // After the review, this same view's text is expected to read the reviewed label, and the
        // line's hascomment to be 1.
        assertEquals(View.VISIBLE, line.findViewById(R.id.ivComment).getVisibility());
        line.findViewById(R.id.ivComment).performClick();
        AddGoodsReviewActivity review = started(detail, AddGoodsReviewActivity.class);

        ((EditText) review.findViewById(R.id.content)).setText("面料很舒服，颜色和图片一样");
        review.findViewById(R.id.upload_review_image).performClick();
        // The upload button asks first; confirm takes the camera choice, and the started intent
        // names the output file to write.
        confirm();
        Intent camera = shadowOf(review).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The photo's folders and file must exist before the result comes back; four bytes are
        // written so there is a file to upload.
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        // The data is null, as a camera answers after writing to EXTRA_OUTPUT, so the activity has
        // to use the file it named itself.
        shadowOf(review).receiveResult(camera, Activity.RESULT_OK, null);

        review.findViewById(R.id.add_goods_review).performClick();
        untilToast("评论成功");
        assertTrue(review.isFinishing());
        // The image may land after the review itself, so the wait covers both the review and the
        // one image on it.
        until(() -> account(server).reviews.size() == 1
                && account(server).reviews.get(0).path("images").size() == 1);
        ObjectNode written = account(server).reviews.get(0);
        assertEquals("面料很舒服，颜色和图片一样", written.path("content").asText());
        // Rating 5 is sent although no rating was touched, and productid 102 is the reviewed line.
        assertEquals(5, written.path("rating").asInt());
        assertEquals(102, written.path("productid").asInt());

        giveResult(detail, review);
        until(() -> "已评价".equals(text(row(detail.findViewById(R.id.productids_list), "女式碎花雪纺衬衫"),
                R.id.ivComment)));
        assertEquals(1, order(server, "1606200002").path("productids").path(0).path("hascomment").asInt());
    }

    @Test
    public void aReviewUnderFiveCharactersIsNotSent() {
        TestSupport.Host host = mine(R.id.all_layout);
        OrderDetailActivity detail = receivedOrder(host);
        row(detail.findViewById(R.id.productids_list), "女式碎花雪纺衬衫").findViewById(R.id.ivComment).performClick();
        AddGoodsReviewActivity review = started(detail, AddGoodsReviewActivity.class);

        ((EditText) review.findViewById(R.id.content)).setText(" 好 看 ");
        review.findViewById(R.id.add_goods_review).performClick();
        untilToast("麻烦填写5-500个字的心得呦！");
        // frames after the toast gives any request time to go out before the checks that nothing
        // was stored and that the activity stayed open.
        TestSupport.frames();
        assertTrue(account(server).reviews.isEmpty());
        assertTrue(!review.isFinishing());
    }

    @Test
    public void aPicturePickedFromTheAlbumIsKeptAfterItsUpload() throws Exception {
        TestSupport.Host host = mine(R.id.all_layout);
        OrderDetailActivity detail = receivedOrder(host);
        row(detail.findViewById(R.id.productids_list), "女式碎花雪纺衬衫").findViewById(R.id.ivComment).performClick();
        AddGoodsReviewActivity review = started(detail, AddGoodsReviewActivity.class);

        // The user's own photo in the album, which the gallery gives as a content Uri.
        File picture = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                "Camera/IMG_20160621_101500.jpg");
        // The album picture sits under the public DCIM folder. The gallery hands back a content
        // Uri, and the RoboCursor answers a DATA query on that Uri with this file's path.
        picture.getParentFile().mkdirs();
        Files.write(picture.toPath(), new byte[] {(byte) 0xFF, (byte) 0xD8, (byte) 0xFF, (byte) 0xD9});
        Uri picked = Uri.parse("content://com.android.gallery3d.provider/picasa/item/7");
        RoboCursor gallery = new RoboCursor();
        gallery.setColumnNames(Arrays.asList(MediaStore.Images.Media.DATA));
        gallery.setResults(new Object[][] {{picture.getAbsolutePath()}});
        shadowOf(review.getContentResolver()).setCursor(picked, gallery);

        ((EditText) review.findViewById(R.id.content)).setText("面料很舒服，颜色和图片一样");
        review.findViewById(R.id.upload_review_image).performClick();
        // The neutral button of the choice dialog takes the album, which starts ACTION_GET_CONTENT
        // once the frames run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        TestSupport.frames();
        Intent album = shadowOf(review).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, album.getAction());
        // The result carries the picked content Uri as its data.
        shadowOf(review).receiveResult(album, Activity.RESULT_OK, new Intent().setData(picked));

        review.findViewById(R.id.add_goods_review).performClick();
        untilToast("评论成功");
        // The wait also covers the progress layout going away, so the upload and anything after it
        // have ended before the file is checked.
        until(() -> account(server).reviews.size() == 1
                && account(server).reviews.get(0).path("images").size() == 1
                && review.findViewById(R.id.progress_layout).getVisibility() == View.GONE);
        // The user's own album file must still exist after its upload.
        assertTrue(picture.exists());
    }
}
