/*
 * Builds signed requests to the shop's HTTP API and sends each one to a caller-supplied
 * AsyncHttpResponseHandler, so results come back only through handler callbacks. Every request
 * method except installOK and registerOK follows the same path: it builds a path under server()
 * plus "/index.php", signs the verb, that path and the exact body text through
 * DigitalLibraryAPIUtils.calculateClientToken, puts the signature in an Authorization header from
 * generateAuthorizationHeader, adds GenerateHeader's fixed headers, sends through a fresh
 * AsyncHttpClient, and then logs through Sys. The only shared state it reads is the user id and
 * token stored in the "siren" SharedPreferences and the two CommDef address tables, which
 * installOK and registerOK fill on first use. Exceptions are printed and swallowed, so a failure
 * before the send means the handler is never called.
 */
package com.Valvifen.Siren.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.Valvifen.Siren.Models.AddressItem;
import com.Valvifen.Siren.Models.ModelStature;
import com.Valvifen.Siren.Models.Productids;
import com.Valvifen.Siren.Models.StyleObj;
import com.Valvifen.Siren.Models.ThirdPartyLoginInfo;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.entity.StringEntity;

/**
 * Every member is static and the class declares no fields, so calls from different activities
 * share nothing here except the stored preferences and the CommDef tables.
 */
public class RequestHelper {

    /** The shop server's address: the JVM system property siren.server, by default the shop's own. */
    static String server() {
        return System.getProperty("siren.server", "http://www.shop.example");
    }

    // set the base header.
    public static void GenerateHeader(AsyncHttpClient client) {
        // Headers added to the client apply to every request that client sends. Each caller
        // creates a new client, adds its Authorization header, calls this, and only then calls get
        // or post, so both headers are present when the request is built. The version value goes
        // out exactly as written.
        client.addHeader("Content-Type", "application/json");
        client.addHeader("API-Version", "2.3");
    }

    /**
     * Builds the Authorization value from the fixed client id and a signature that the caller has
     * already computed for this request's verb, path and body. The stored user id and token are
     * attached only when bNeedUserCheck is true. Login, registration, password change, third-party
     * login, brand keyword search, both near-shop calls and getMenDian pass false; every other
     * caller passes true. The caller sends the object's toString() as the header text.
     */
    private static AuthorizationHeader generateAuthorizationHeader(Activity activity, String clientSignature, boolean bNeedUserCheck) {
        AuthorizationHeader authorizationHeader = new AuthorizationHeader();
        // The same literal is the last argument of every calculateClientToken call in this class,
        // so the header names the id the signature was computed with.
        authorizationHeader.setClientId("YOUR_CLIENT_ID");
        authorizationHeader.setClientSignature(clientSignature);

        if (bNeedUserCheck) {
            // Reads the saved session privately. When nothing has been saved, userId is 0 and the
            // token is the empty string, and those defaults still go into the header. A null
            // activity throws a NullPointerException here; the caller's catch swallows it and no
            // request is sent.
            SharedPreferences settings = activity.getSharedPreferences("siren", Context.MODE_PRIVATE);
            int userId = settings.getInt("user_id", 0);
            String userSignature = settings.getString("user_token", "");

            authorizationHeader.setUserSignature(userSignature);
            authorizationHeader.setUserId(userId);
        }
        return authorizationHeader;
    }

    /**
     * md5加密
     */
    public static String md5(final String string) {
        // Hashes the UTF-8 bytes of the input and returns the 16-byte digest as 32 lowercase hex
        // characters; login and register use it to send a password digest. A null input throws a
        // NullPointerException from getBytes, which neither catch below handles. The two checked
        // exceptions are rethrown unchecked, because Java platforms must supply both MD5 and
        // UTF-8.
        byte[] hash;
        try {
            hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException("Huh, MD5 should be supported?", e);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Huh, UTF-8 should be supported?", e);
        }
        // The capacity is two characters per byte: a 16-byte digest gives 32 characters.
        StringBuilder hex = new StringBuilder(hash.length * 2);
        for (byte b : hash) {
            // Bytes below 0x10 need a leading zero, otherwise the hex string would be shorter than
            // 32 characters. Example: byte 0x0A masks to 10, which is less than 16, so "0" is
            // appended and then "a", giving "0a".
            if ((b & 0xFF) < 0x10)
                hex.append("0");
            // Masking with 0xFF stops sign extension. The byte 0xF0 is -16 as an int, and
            // toHexString would print "fffffff0"; masked, it is 240, which prints "f0".
            hex.append(Integer.toHexString(b & 0xFF));
        }
        return hex.toString();
    }

    /**
     * Fetches the top-level goods groups with a signed GET and no parameters. This is the pattern
     * that the other GET methods repeat: szURL is prefixed once with server() to give the address
     * actually requested, and once with "/index.php" alone to give the path that gets signed. The
     * signed path leaves out the host, so pointing siren.server elsewhere does not change the
     * signature.
     */
    public static void getGoodsMainGroup(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            // A new client per call keeps the headers and any timeout set here confined to this
            // one request.
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIGroup/GoodsMainGroup";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            // A GET is signed with an empty body and the verb "GET". The signature covers the same
            // verb and path that are sent below, so any edit to the URL or verb has to be mirrored
            // here.
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            // Passing true attaches the stored user id and token next to the signature. The header
            // has to be on the client before get(), because the request is built when get() is
            // called.
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            //添加请求头
            GenerateHeader(client);
            // get() returns at once. The response, or a failure such as a timeout, arrives later
            // through the handler's callbacks, never as a return value.
            client.get(szRequestURL, handler);
            // Logging runs only after the request has been dispatched, so a failure inside Sys
            // cannot stop the request. The name comes from frame 2 of the stack trace, so which
            // method it names depends on how many frames the runtime places above this one.
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            // Any exception thrown earlier in the block ends here, for example from a null
            // activity while reading preferences or from a failing signature call. The trace is
            // printed and nothing is rethrown, so a failure before get() leaves the handler
            // without any callback.
            e.printStackTrace();
        }
    }

    /**
     * Fetches the sub-groups of one main group. The int id is written in decimal as the final
     * segment: 12 gives "/home/APIGroup/goodsgroup/id/12".
     */
    public static void getGoodsGroup(final Activity activity, int goodsmaingroupid,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIGroup/goodsgroup/id/" + goodsmaingroupid;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Pages through the goods of a group, with the three group levels and an offset/count window
     * placed in the path. Example: groupid 3, subid 0, sub2id 0, offset 20, count 10 gives
     * ".../groupid/3/subgroupid/0/sub2groupid/0/offset/20/count/10"; a caller stepping by count
     * would send offset 30 next.
     */
    public static void getGoodsGroupItems(final Activity activity, int groupid, int subid, int sub2id, int offset, int count,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIGroup/goodsgroupitems/groupid/" + groupid + "/subgroupid/" + subid + "/sub2groupid/" + sub2id + "/offset/" + offset + "/count/" + count;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the same endpoint as the shorter overload but adds a filter string, price bounds and a
     * brand, in this fixed order: groupstring, offset, count, smallprice, bigprice, brandid. The
     * String arguments are pasted in unencoded. A null String becomes the literal text "null"
     * through concatenation, and a value containing "/" adds extra path segments.
     */
    public static void getGoodsGroupItems(final Activity activity, int groupid, int subid, int sub2id, int offset, int count, String brandid, String smallprice, String bigprice, String filter,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIGroup/goodsgroupitems/groupid/" + groupid + "/subgroupid/" + subid + "/sub2groupid/" + sub2id + "/groupstring/" + filter + "/offset/" + offset + "/count/" + count + "/smallprice/" + smallprice + "/bigprice/" + bigprice + "/brandid/" + brandid;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the same goodsgroupitems endpoint with String group ids and a sort key. Here the
     * segments follow offset and count as sort, brandid, smallprice, bigprice. The path is signed
     * exactly as built, so reordering segments changes both the signed text and what the server
     * receives.
     */
    public static void getGoodsList(final Activity activity, String groupid, String subid, String sub2id, int offset, int count, String sortstring, String brandid, String smallprice, String bigprice,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIGroup/goodsgroupitems/groupid/" + groupid + "/subgroupid/" + subid + "/sub2groupid/" + sub2id + "/offset/" + offset + "/count/" + count + "/sort/" + sortstring + "/brandid/" + brandid + "/smallprice/" + smallprice + "/bigprice/" + bigprice;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads collocations ordered by sort and sortorder, with paging. The "/all/1" segment is fixed
     * and goes out on every call.
     */
    public static void getCollocation(final Activity activity, int sort, int sortorder, int offset, int count,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APICollocationPub/GetCollocation/sort/" + sort + "/all/1" + "/sortorder/" + sortorder + "/offset/" + offset + "/count/" + count;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the 2D collocations with the fixed segment "/type/1"; apart from the handler, the
     * caller supplies nothing.
     */
    public static void get2DCollocation(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APICollocationPub/Get2DCollocation" + "/type/1";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for the mobile version record and names the device in the path as "android", so the
     * answer concerns the Android build.
     */
    public static void getMobileVersion(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIMobileSetting/GetMobileVersion/devicename/android";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches topics with the window fixed at offset 0 and mCount 100; this method takes no paging
     * arguments.
     */
    public static void getTopic(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APITopicPub/GetTopic/offset/0/mCount/100";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the topic list from the apiwm group. It takes no parameters and relies only on the
     * header for identity.
     */
    public static void getActiveList(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/apiwm/getTopicList";
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the address data under /home/watch/Address_new with a plain signed GET that takes no
     * parameters.
     */
    public static void getHTCoutry(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/watch/Address_new";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the category list. Only this call and a few others set a timeout: 15000 ms here, so a
     * slow server fails through the handler after fifteen seconds instead of after the library's
     * default.
     */
    public static void getCategory(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/apiwm/getTypeListDataNew";
            // The timeout is set on the client before get(), so it applies to the request sent
            // below.
            client.setTimeout(15000);
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keyword search. Paging, sort, brand and price filters go in the path, and the keyword
     * travels in a JSON body {"keyword": ...}, so spaces or slashes in the keyword need no path
     * encoding. The request is a POST and is signed as one over that body.
     */
    public static void search(final Activity activity, String keyword, String id, String smallprice, String bigprice, String sortstring, int offset, int count,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APISearch/Search/offset/" + offset + "/pagecount/" + count + "/sort/" + sortstring + "/brandid/" + id + "/smallprice/" + smallprice + "/bigprice/" + bigprice;
            String szRequestURL = server() + "/index.php" + szURL;
            // A fresh map is built per call; the ObjectMapper below turns it into the JSON text
            // that is both signed and sent.
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("keyword", keyword);
            ObjectMapper om = new ObjectMapper();
            // The one serialized string serves as both the signed text and the entity, so the
            // server receives exactly the text that was signed. HashMap key order is not fixed, so
            // serializing the map a second time could produce a different string.
            String szutf8 = om.writeValueAsString(dic);
            String apiPath = "/index.php" + szURL;
            // For a POST the body text goes in as the fourth argument, beside the verb and the
            // host-less path.
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            // The entity encodes the signed string as UTF-8, so a non-ASCII keyword is sent as
            // multi-byte UTF-8.
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            // This overload takes the activity as a Context, the entity and the content type
            // "application/json". The library tracks requests by that context, which is how they
            // can later be cancelled per context.
            client.post(activity, szRequestURL, se, "application/json", handler);
            // POST calls pass the body to Sys, so the searched keyword appears in the log.
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Items of one topic, with the int topicid written in decimal after "/topicid/".
     */
    public static void getTopicItems(final Activity activity, int topicid,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APITopicPub/GetTopicItems" + "/topicid/" + topicid;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Topic detail. The String id is pasted raw after "/tid/", so it must already be path-safe.
     */
    public static void getTopicDetail(final Activity activity,String id,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/apiwm/getTopicDetail/tid/"+id;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goods of one brand, with paging, a price range and a sort key. The int brandId and the
     * paging values are written in decimal; the String bounds and the sort key are pasted in
     * unencoded.
     */
    public static void getBrandGoods(final Activity activity, int brandId, int offset, int count, String smallprice, String bigprice, String sortstring,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIGroup/getbrandgoods/brandid/" + brandId + "/offset/" + offset + "/count/" + count + "/smallprice/" + smallprice + "/bigprice/" + bigprice + "/sort/" + sortstring;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录接口
     */
    public static void login(final Activity activity, String user, String password, AsyncHttpResponseHandler handler) {
        // Login sends {"username": user, "password": md5(password)}, so the body holds the
        // 32-character hex digest and not the clear password. The header is built with false, so
        // it carries only the client id and the signature, without any stored user id or token.
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIAuth/login";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("username", user);
            // A null password makes md5 throw a NullPointerException. The catch below swallows it,
            // and no request is sent.
            dic.put("password", md5(password));
            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            // false means the header carries only the client id and this body's signature.
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, false).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            // the body carries the password hash and is kept out of the log
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Password change for userId. The body carries oldpwd, newpwd, renewpwd and uid, with the
     * three password strings placed unchanged. The header is built with false, so the user is
     * identified only through uid in the body.
     */
    public static void changePassword(final Activity activity, int userId, String oldPassword, String newPassword, String renewpwd,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/apiwm/setPassword";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("oldpwd", oldPassword);
            dic.put("newpwd", newPassword);
            dic.put("renewpwd", renewpwd);
            // uid is boxed as an Integer, so it serializes as a JSON number such as 42, not as
            // "42".
            dic.put("uid", userId);
            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, false).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            // the body carries passwords and is kept out of the log
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the user's name. There are no parameters; the stored user id and token in the header
     * name the user.
     */
    public static void getUserName(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/apiwm/GetUserName";
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brand search. The keyword, start index and length go in the JSON body as "keywords", "st"
     * and "lg"; the int count becomes "lg". The header is built with false, so no stored user
     * fields are attached.
     */
    public static void getBrandByKeyWords(final Activity activity, String keyWord, int st, int count,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/APIBrand/GetBrandByKeyWords";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("keywords", keyWord);
            dic.put("st", st);
            dic.put("lg", count);
            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);
            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, false).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nearby shops around a point. The text goes under the body key "keyworld", spelled that way,
     * and lat and lng go in as JSON numbers from the doubles. The header is built with false.
     */
    public static void getNearShopList(final Activity activity, String keyWorld, double lat, double lng,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/near/shoplist";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("keyworld", keyWorld);
            dic.put("lat", lat);
            dic.put("lng", lng);
            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, false).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goods of one nearby shop. shopId and offSet are Strings, so they serialize as JSON strings,
     * for example {"id":"7","offset":"0"}, with key order not fixed.
     */
    public static void getNearShopGoods(final Activity activity, String shopId, String offSet,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/near/shopgood";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("id", shopId);
            dic.put("offset", offSet);
            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, false).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hot search keywords. A GET with no parameters.
     */
    public static void getHostSearchByKeyWords(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIGoods/app_keywords";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brands for a three-level category path. The three String ids go unencoded into the "/one/",
     * "/two/" and "/three/" segments. The path starts with "/Home", and the signed path keeps that
     * same casing because both come from szURL.
     */
    public static void getBrandByCatId(final Activity activity, String oneCatId, String twoCatId, String threeCatId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/APIBrand/GetBrandByCatId/one/" + oneCatId + "/two/" + twoCatId + "/three/" + threeCatId;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of a password reset: only the mobile number goes in the JSON body. The header is
     * built with true, so any stored user id and token are attached; with nothing saved they are 0
     * and "".
     */
    public static void resetPwd1(final Activity activity, String mobile,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/APIAuth/resetPwd1Android";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("mobile", mobile);
            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a registration code for a mobile number. The body has the same shape as in
     * resetPwd1, {"mobile": ...}, but it goes to the regSendCode endpoint.
     */
    public static void RegSendCode(final Activity activity, String mobile,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/APIAuth/regSendCode";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("mobile", mobile);
            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second reset step: the received code and the mobile number go together in one JSON body.
     */
    public static void resetPwd2(final Activity activity, String code, String mobile,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/APIAuth/resetPwd2Android";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("code", code);
            dic.put("mobile", mobile);
            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Third reset step. The username and the two password strings go in under the keys username,
     * pwd and pwd2, exactly as the caller passes them.
     */
    public static void resetPwd3(final Activity activity, String userName, String pwd, String pwd2,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/APIAuth/resetPwd3";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("username", userName);
            dic.put("pwd", pwd);
            dic.put("pwd2", pwd2);
            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            // the body carries passwords and is kept out of the log
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Third-party login. The whole ThirdPartyLoginInfo object is serialized with Jackson, so its
     * bean properties decide the JSON keys unless the model's annotations say otherwise; renaming
     * a getter there changes the body. The header is built with false.
     */
    public static void thirdPartyLogin(final Activity activity, ThirdPartyLoginInfo thirdPartyLoginInfo,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIAuth/ThirdPartyLogin";
            String szRequestURL = server() + "/index.php" + szURL;
            ObjectMapper om = new ObjectMapper();
            // The object is serialized once, and that string is both signed and sent.
            String szutf8 = om.writeValueAsString(thirdPartyLoginInfo);
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, false).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            // The body carries third-party credentials, so it is kept out of the log.
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Related goods for a product. The String productId is pasted raw after "/productid/".
     */
    public static void getRelativeGoods(final Activity activity,String productId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIGoodsPub/GetRelativeGoods/productid/"+productId;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration. The body maps the mobile number to "username", md5(pwd) to "password", code to
     * "invitecode" and the device id to "deviceUDID". The header is built with false, so no stored
     * session goes along.
     */
    public static void register(final Activity activity, String mobile, String pwd, String code, String deviceUDID,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIAuth/reg";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("username", mobile);
            dic.put("password", md5(pwd));
            dic.put("invitecode", code);
            dic.put("deviceUDID", deviceUDID);
            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, false).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            // the body carries the password hash and is kept out of the log
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Registration through the apiwm endpoint. The same password string fills both "password" and
     * "repassword", so the two fields always match. isReading, entry and devicetype go in as the
     * strings given, and the header omits user fields.
     */
    public static void Registered(final Activity activity, String username, String password, String validatecode, String isReading, String entry, String devicetype,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/Apiwm/registered";
            String szRequestURL = server() + "/index.php" + szURL;

            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("username", username);
            dic.put("password", password);
            dic.put("repassword", password);
            dic.put("validatecode", validatecode);
            dic.put("is_reading", isReading);
            dic.put("entry", entry);
            dic.put("devicetype", devicetype);

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, false).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            // the body carries the password and is kept out of the log
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends feedback text as {"content": ...}. As a POST body the text needs no URL encoding, and
     * it appears in the log.
     */
    public static void sendFeedback(final Activity activity, String szContent,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIUserInfo/SendFeedback";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("content", szContent);

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads the user's avatar as a multipart form with the file under "pic". The signature
     * covers POST, the path and an empty body, so the file content is not part of it. The upload
     * goes through post(url, params, handler), not the JSON entity overload.
     */
    public static void uploadUserImg(final Activity activity, String whichPath,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIUserInfo/UploadUserImg";
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            File myFile=new File(whichPath);
            RequestParams params = new RequestParams();
            // RequestParams.put with a File throws FileNotFoundException when nothing exists at
            // whichPath. The catch below swallows it, and no upload is sent.
            params.put("pic",myFile);
            GenerateHeader(client);
            // The client-level headers from GenerateHeader are attached to this request as well.
            client.post(szRequestURL, params, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Product detail by id, with a 15 second timeout. Unlike the others, it returns its client, so
     * the caller can keep it, for example to cancel the pending request. The return is null only
     * if the constructor threw; if a later step failed, the client is still returned even though
     * nothing was sent.
     */
    public static AsyncHttpClient getGoodsItemDetail(final Activity activity, String productId,AsyncHttpResponseHandler handler) {
        // The client is declared outside the try, so it can still be returned after the catch.
        AsyncHttpClient client = null;
        try {
            client = new AsyncHttpClient();
            //超时15秒
            client.setTimeout(15000);
            String szURL = "/home/APIGoodsPub/GoodsItemDetail/id/" + productId;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return client;
    }

    /**
     * Product detail looked up by the producnumb value instead of by id, on the same
     * GoodsItemDetail endpoint. This one keeps the library's default timeout.
     */
    public static void getGoodsItemDetailByQRcode(final Activity activity, String producnumbid,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();

            String szURL = "/home/APIGoodsPub/GoodsItemDetail/producnumb/" + producnumbid;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Review count for one product, with the int id in decimal after "/productid/".
     */
    public static void getGoodsReviewCount(final Activity activity,int productid ,AsyncHttpResponseHandler handler ){
        try {
            AsyncHttpClient client = new AsyncHttpClient();

            String szURL = "/home/APIGoodsPub/GetGoodsReviewCount/productid/" + productid;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Collocations that user userId has favorited, paged by offset and pagecount.
     */
    public static void getFavCollocation(final Activity activity, int userId,int offset,int pageCount,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APICollocationPub/GetFav" + "/uid/" + userId+"/offset/"+offset+"/pagecount/"+pageCount;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goods that uid has favorited, with the same paging segments as getFavCollocation but on the
     * GetFavGoods endpoint.
     */
    public static void getFavAll(final Activity activity, int userId, int offset, int pageCount,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APICollocationPub/GetFavGoods" + "/uid/" + userId+"/offset/"+offset+"/pagecount/"+pageCount;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Collocations owned by uid. The type argument is sent as the "/state/" segment, and "/all/1"
     * is fixed.
     */
    public static void getCollocationByUID(final Activity activity, int userId, int type, int offset, int pageCount,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APICollocationPub/MobileGetCollocationByUID"+"/uid/"+userId+"/state/"+type+"/all/1/offset/"+offset+"/pagecount/"+pageCount;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a product to favorites with the body {"productid": n}, n being a JSON number.
     */
    public static void addFavGoods(final Activity activity, int productid,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIUserInfo/AddFav";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("productid",productid);

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a favorite. The favId argument goes in the body under the key "productid".
     */
    public static void removeFavGoods(final Activity activity, int favId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIUserInfo/RemoveFav";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("productid",favId);

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks cart entries. The body is assembled by hand as {"ids":<cartId>}, with cartId inserted
     * without quotes, so it must already be valid JSON value text. Example: "12" gives {"ids":12},
     * and "[3,5]" gives {"ids":[3,5]}; a bare word such as a would make the body invalid JSON.
     */
    public static void checkXiaJia(final Activity activity, String cartId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/APIOrder/getsj";
            String szRequestURL = server() + "/index.php" + szURL;
            // Built by concatenation, not by ObjectMapper, so nothing in cartId is escaped. The
            // signed text and the sent text are still this one string.
            String szutf8 = "{" + "\"" + "ids" + "\"" + ":" + cartId + "}";
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like checkXiaJia, but cartId is wrapped in brackets: "3,5" gives {"id_array":[3,5]}, and an
     * empty string gives {"id_array":[]}.
     */
    public static void checkZiTi(final Activity activity, String cartId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/Apiwm/getzt";
            String szRequestURL = server() + "/index.php" + szURL;
            String szutf8 = "{" + "\"" + "id_array" + "\"" + ":" + "["+cartId+"]" + "}";
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Pickup shops near lat/lng for either a cart or a single good. The body carries exactly one
     * of gid and sid, chosen by whether cartId is null. The header is built with false.
     */
    public static void getMenDian(final Activity activity, String cartId,String goodId,double lat,double lng,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/Apiwm/getztshoptest";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("lat",lat);
            dic.put("lng",lng);
            // Example: cartId null with goodId "88" gives the keys lat, lng and gid. cartId "5"
            // gives lat, lng and sid, and goodId is ignored.
            if(cartId == null){
                dic.put("gid",goodId);
            }else{
                dic.put("sid",cartId);
            }
            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, false).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the cart. mapJSON is used verbatim as the body and as the signed text, so the caller
     * must supply complete JSON; nothing here parses or checks it.
     */
    public static void setCart(final Activity activity, String mapJSON,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/Apicar/setCar";
            String szRequestURL = server() + "/index.php" + szURL;
            // Assigned directly, so the signature and the entity come from one identical string.
            String szutf8 = mapJSON;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes cart entries, with cId as the whole body text. As with setCart, the caller supplies
     * the JSON.
     */
    public static void delCart(final Activity activity, String cId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/Apicar/delCar";
            String szRequestURL = server() + "/index.php" + szURL;
            String szutf8 = cId;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stock for a SKU. skuID becomes a bare path segment with no key name: "A12" gives
     * "/Home/Apicar/getkcBysku/A12".
     */
    public static void GetKcBySku(final Activity activity, String skuID,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/Apicar/getkcBysku"+"/"+skuID;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the cart. There are no parameters; the user is named by the stored id and token in the
     * header.
     */
    public static void ReadCar(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/Apicar/readCar";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Number of items in the cart, from getcarNum. There are no parameters.
     */
    public static void getCarCoutn(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/Apicar/getcarNum";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Public profile of user uid, with the id after "/uid/".
     */
    public static void getUserInfo(final Activity activity, int uid,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIUserInfoPub/GetUserInfo"+"/uid/"+uid;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Default model for a model type, with type in decimal after "/modeltype/".
     */
    public static void getDefaultModel(final Activity activity,int type,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIModelPub/GetDefaultModel/modeltype/"+type;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Faces and hairs for a model type. The segment "/devtype/2" is fixed.
     */
    public static void getFacesAndHairs(final Activity activity, int type,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIDressingRoomPub/GetFacesAndHairs"+"/modeltype/"+type+"/devtype/2";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a product to the dressing room with the body {"productid": n}.
     */
    public static void addClothToDressingRoom(final Activity activity, int productid,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIUserInfo/AddClothToDressingRoom";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("productid", productid);

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Model brands for a model type, paged by offset and pagecount.
     */
    public static void getBuildModelBrand(final Activity activity, int modeltype, int offset,int pagecount,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIDressingRoomPub/GetAllModelPinpai"+"/modeltype/"+modeltype+"/offset/"+offset+"/pagecount/"+pagecount;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dressing items filtered by several ints, each placed in a segment with a different name:
     * groupId goes to objtype, style to level, type to modeltype, count to pagecount and brand to
     * pinpai_id, with "/devtype/2" fixed. Example: 1, 0, 2, 5, 0, 20 gives
     * ".../devtype/2/objtype/1/level/0/modeltype/2/offset/0/pagecount/20/pinpai_id/5".
     */
    public static void getAllDressingByType(final Activity activity,int groupId,int style,int type,int brand,int offset, int count,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIDressingRoomPub/GetAllDressingByType"+"/devtype/2"+"/objtype/"+groupId+"/level/"+style+"/modeltype/"+type+"/offset/"+offset+"/pagecount/"+count+"/pinpai_id/"+brand;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a share link, with c_ordernum and content sent in one JSON body.
     */
    public static void getShareLink(final Activity activity, String c_ordernum, String content,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/Apiwm/getxieli";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("c_ordernum", c_ordernum);
            dic.put("content", content);


            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Adds a collocation to favorites with the body {"collocationid": n}. This goes to the
     * APICollocation group, while the reads use APICollocationPub.
     */
    public static void addFavCollocation(final Activity activity, int collocationId, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APICollocation/AddFav";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("collocationid",collocationId);

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);
            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a collocation from favorites, with the same body shape as addFavCollocation.
     */
    public static void removeFavCollocation(final Activity activity, int collocationId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APICollocation/RemoveFav";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("collocationid",collocationId);

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Users that uid follows, paged by offset and pagecount.
     */
    public static void getFollows(final Activity activity,int uid,int offset,int pagecount,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIRelationPub/GetFollows"+"/uid/"+uid+"/offset/"+offset+"/pagecount/"+pagecount;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Users who follow uid, paged the same way as getFollows.
     */
    public static void getFans(final Activity activity,int uid,int offset,int pagecount,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIRelationPub/GetFans"+"/uid/"+uid+"/offset/"+offset+"/pagecount/"+pagecount;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goods item by id. %1$d writes the int in decimal, and the trailing "/" is part of the signed
     * path: 42 gives "/home/APIGoodsPub/GoodsItem/id/42/".
     */
    public static void getGoodsItem(final Activity activity,int productid,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = String.format("/home/APIGoodsPub/GoodsItem/id/%1$d/",productid);
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Products in one collocation, with the id after "/collocationid/".
     */
    public static void getCollocationProducts(final Activity activity,int collocationId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APICollocationPub/GetCollocationProducts"+"/collocationid/"+collocationId;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates the nickname and description; userDesc goes in under the key "desc".
     */
    public static void setUserInfo(final Activity activity,String nickname,String userDesc,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIUserInfo/SetUserInfo";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("nickname", nickname);
            dic.put("desc", userDesc);

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reviews of a collocation, paged by offset and pagecount.
     */
    public static void getCollocationReview(final Activity activity,int collocationId,int offset,int pageCount,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APICollocationPub/GetReview"+"/collocationid/"+collocationId+"/offset/"+offset+"/pagecount/"+pageCount;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a review to a collocation. The id and the text go in the JSON body, so the text needs
     * no URL encoding.
     */
    public static void addCollocationReview(final Activity activity, int collocationId, String content,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APICollocation/AddReview";
            String szRequestURL = server() + "/index.php" + szURL;

            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("collocationid",collocationId);
            dic.put("content",content);
            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Dressing entry for a product, with "/devtype/2" fixed before the product id.
     */
    public static void getDressingByProductID(final Activity activity,int productid,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIDressingRoomPub/GetDressingByProductID"+"/devtype/2/productid/"+productid;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reviews of a product, paged by offset and pagecount.
     */
    public static void GetGoodsReview(final Activity activity,int productid,int offset,int pageCount,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIGoodsPub/GetGoodsReview"+"/productid/"+productid+"/offset/"+offset+"/pagecount/"+pageCount;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the GetModels list for one model type.
     */
    public static void getMySelftModelStature(final Activity activity,int modelType,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIModelPub/GetModels"+"/modeltype/"+modelType;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows targetId with a GET that carries the target in the path; there is no body.
     */
    public static void addFollow(final Activity activity,int targetId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIRelation/AddFollow"+"/target/"+targetId;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unfollows targetId the same way, on the RemoveFollow endpoint.
     */
    public static void removeFollow(final Activity activity,int targetId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIRelation/RemoveFollow"+"/target/"+targetId;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ids of all users followed by the user named in the header.
     */
    public static void getAllFollowIds(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIRelation/GetAllFollowIds";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the ordercount endpoint. There are no parameters.
     */
    public static void getOrderStay(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIOrder/ordercount";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Orders filtered by type, sent as "/state/", and paged by offset and pagecount.
     */
    public static void getOrder(final Activity activity,int type,int offset,int pageCount,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIOrder/GetOrder"+"/state/"+type+"/offset/"+offset+"/pagecount/"+pageCount;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return list from baklist, paged by offset and pagecount.
     */
    public static void getReject(final Activity activity,int offset,int pageCount,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/apiwmOrder/baklist"+"/offset/"+offset+"/pagecount/"+pageCount;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the orderdetail endpoint with orderid and uid in the path, using a GET with no
     * body.
     */
    public static void cancelOrder(final Activity activity,String orderid,int uid,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/APIOrder/orderdetail"+"/orderid/"+orderid+"/uid/"+uid;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests orderdelete with orderId and uid in the path, using a GET with no body.
     */
    public static void delOrder(final Activity activity,String orderId,int uid,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/APIOrder/orderdelete"+"/orderid/"+orderId+"/uid/"+uid;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests getwl and sends the order id under the "/ordernum/" segment.
     */
    public static void getWl(final Activity activity,String orderId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/Home/APIOrder/getwl"+"/ordernum/"+orderId;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Share address of type 1. This client gets a 10000 ms timeout, set before the send.
     */
    public static void getShareUrlByIndex(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(10000);
            String szURL = "/home/apiwm/GetShareUrl"+"/type/1";
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Share address for a goods list: type 2, the source id, and name run through
     * URLEncoder.encode. "red shoe" becomes "red+shoe" and "/" becomes "%2F", and the encoded text
     * is what gets signed.
     */
    public static void getShareUrlByGoodsList(final Activity activity,String id,String name,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            // The one-argument encode uses the platform's default charset to encode non-ASCII
            // text.
            String szURL = "/home/apiwm/GetShareUrl"+"/type/2/"+"source/"+id+"/words/"+ URLEncoder.encode( name);
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Share address of type 3. name is pasted in without encoding, so it has to be path-safe
     * already.
     */
    public static void getShareUrlByGoodsTopicList(final Activity activity,String name,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/apiwm/GetShareUrl"+"/type/3/"+"words/"+name;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order total price, with the state segment fixed at 0.
     */
    public static void getOrderTotalPrice(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIOrder/GetOrderTotalPrice/state/0";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The user's saved delivery addresses, with no parameters.
     */
    public static void getAddress(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();

            String szURL = "/home/APIRecvAddress/MobileGetAddress";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Trial price of an order. The ids of address, shipping way and coupons (arrayList as
     * "cardid"), gift cards (velocity as "giftcardids"), points as "jifen", the products and
     * collocationId all go in one JSON body. Before serializing, it sets pinpai, title and image
     * to null on each Productids in the caller's list; these are the caller's own objects, so they
     * stay cleared after the call.
     */
    public static void getOrderPrice(final Activity activity, int address_id, int way_id, ArrayList<Integer> arrayList, ArrayList<Integer> velocity, int point, ArrayList<Productids> productids,int collocationId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIOrder/TryGetOrderPrice";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("addressid", address_id);
            dic.put("sendid", way_id);
            dic.put("cardid", arrayList);
            dic.put("giftcardids", velocity);
            dic.put("jifen", point);
            // An empty list sends "products": []. A null list throws a NullPointerException here,
            // which is caught below, and nothing is sent.
            for (Productids temp : productids) {
                temp.setPinpai(null);
                temp.setTitle(null);
                temp.setImage(null);
            }
            dic.put("products", productids);
            dic.put("collocationid",collocationId);

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Cards held by the user, with no parameters.
     */
    public static void getCards(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIUserInfo/GetCards";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Places an order. The base keys always go in the body. ziti = 1, ziTiCode, ziTiAddress and
     * zitiDate are added only when isZiTi is true, and realname, idcard, bssend, bscity and bsarea
     * only when isHanTe is true; with both false, those arguments have no effect. The product
     * entries are serialized as passed, with every field they still carry.
     */
    public static void addOrder(final Activity activity, int shopId, boolean isZiTi, String zitiCode, String zitiAddress, String zitiDate, boolean isHanTe, String hanteName, String hanteNum, String hanteAddress, String hanteCity, String hanteCountry, int address_id, String note, int way_id, int pay_id, ArrayList<Integer> arrayList, ArrayList<Integer> velocity, int point, ArrayList<Productids> productids,int collocationId, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIOrder/AddOrder";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("addressid", address_id);
            dic.put("note", note);
            dic.put("sendid", way_id);
            dic.put("payid", pay_id);
            dic.put("cardid", arrayList);
            dic.put("giftcardids", velocity);
            dic.put("jifen", point);
            dic.put("products", productids);
            dic.put("shop_id", shopId);
            // The keys are spelled "ziti", "ziTiCode" and "zitiDate", with mixed casing, and they
            // go out exactly as written.
            if (isZiTi) {
                dic.put("ziti", 1);
                dic.put("ziTiCode", zitiCode);
                dic.put("ziTiAddress", zitiAddress);
                dic.put("zitiDate", zitiDate);
            }

            if (isHanTe) {
                dic.put("realname", hanteName);
                dic.put("idcard", hanteNum);
                dic.put("bssend", hanteAddress);
                dic.put("bscity", hanteCity);
                dic.put("bsarea", hanteCountry);
            }

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Order by id, with "/apiversion/1.1" fixed in the path ahead of the order id.
     */
    public static void getOrderByID(final Activity activity,String orderId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIOrder/GetOrderByID"+"/apiversion/1.1/orderid/"+orderId;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds the same GoodsItem path as getGoodsItem, with collocationId as the id and the same
     * trailing "/".
     */
    public static void getClothModle(final Activity activity,int collocationId, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = String.format("/home/APIGoodsPub/GoodsItem/id/%1$d/",collocationId);
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Return detail. %1$s pastes returnId unchanged after "/thid/", followed by a trailing "/".
     */
    public static void getRejectDetail(final Activity activity, String returnId, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = String.format("/home/apiwmOrder/bakdetail/thid/%1$s/",returnId);
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * First step of a return application for an order. This path has no trailing slash.
     */
    public static void getRejectByOrderId1(final Activity activity, String orderId, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = String.format("/Home/APIOrder/returnApply/orderid/%1$s",orderId);
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Second step, built in two formatting passes: the first inserts orderId, then "apply/%1$s" is
     * appended and formatted with apply. Example: orderId "A7" and apply "3" give
     * "/Home/APIOrder/returnApplyStep2/orderid/A7/apply/3".
     */
    public static void getRejectByOrderId2(final Activity activity, String orderId,String apply, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = String.format("/Home/APIOrder/returnApplyStep2/orderid/%1$s/",orderId);
            szURL+="apply/%1$s";
            szURL= String.format(szURL,apply);
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Third step, built in the same two passes on returnApplyStep3.
     */
    public static void getRejectByOrderId3(final Activity activity, String orderId,String apply, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = String.format("/Home/APIOrder/returnApplyStep3/orderid/%1$s/",orderId);
            szURL+="apply/%1$s";
            szURL= String.format(szURL,apply);
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the GetPassNew endpoint with no parameters.
     */
    public static void getPass(final Activity activity, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIOrder/GetPassNew";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds an address by serializing the whole AddressItem, so its bean properties decide the
     * keys. Only this client gets a 10000 ms timeout.
     */
    public static void addAddress(final Activity activity, AddressItem item, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(10000);
            String szURL = "/home/APIRecvAddress/MobileAddAddress";
            String szRequestURL = server() + "/index.php" + szURL;

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(item);
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates an address by serializing the AddressItem in the same way. Its client keeps the
     * default timeout.
     */
    public static void updateAddress(final Activity activity, AddressItem item, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIRecvAddress/MobileUpdateAddress";
            String szRequestURL = server() + "/index.php" + szURL;

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(item);
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes an address with the body {"id": n}.
     */
    public static void deleteAddress(final Activity activity, int addressId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIRecvAddress/MobileDeleteAddress";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("id", addressId);

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a collocation with a GET. %1$s formats the int the same way as decimal
     * concatenation, so 9 gives ".../id/9".
     */
    public static void deleteMyCollocation(Activity activity, int collocationId, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = String.format("/home/APICollocationPub/DelMyCollection/id/%1$s",collocationId);
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * All dressing-room groups for a model type.
     */
    public static void getAllGroup(Activity activity,int type,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIDressingRoomPub/GetAllGroup"+"/modeltype/"+type;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a gift card, with cardnum and cardpassword in one JSON body.
     */
    public static void bindGiftcard(final Activity activity, String cardnum, String cardpassword,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIUserInfo/BindGiftCard";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("cardnum", cardnum);
            dic.put("cardpassword", cardpassword);

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            // the body carries the card password and is kept out of the log
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Binds a card by number alone; the body, {"cardnum": ...}, appears in the log.
     */
    public static void bindYouhuicard(final Activity activity,String cardnum,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIUserInfo/BindCard";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("cardnum", cardnum);
            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Standard statures for a model type, with statureType sent as "/modeltype/".
     */
    public static void getStandardStatures(final Activity activity,int statureType,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIDressingRoomPub/GetStandardStatures"+"/modeltype/"+statureType;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates a model by serializing the ModelStature object as it is; its properties make up the
     * body.
     */
    public static void updateModel(final Activity activity,ModelStature modelStature,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIModel/updatemodel";
            String szRequestURL = server() + "/index.php" + szURL;

            ObjectMapper om = new ObjectMapper();

            String szutf8 = om.writeValueAsString(modelStature);
            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a model with the same body as updateModel, sent to the addmodel endpoint.
     */
    public static void addModel(final Activity activity,ModelStature modelStature,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIModel/addmodel";
            String szRequestURL = server() + "/index.php" + szURL;

            ObjectMapper om = new ObjectMapper();

            String szutf8 = om.writeValueAsString(modelStature);
            String apiPath = "/index.php" + szURL;

            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes a model with the body {"id": statureId}.
     */
    public static void deleteModel(final Activity activity,int statureId,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIModel/deletemodel";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("id",statureId);

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a GET to the fixed GetStyles path; the request carries no path values and no body.
     */
    public static void getStyles(Activity activity, ArrayList<StyleObj> styles,int type, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIDressingRoomPub/GetStyles";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves a collocation. The caller's map becomes the JSON body unchanged, so the caller decides
     * every key.
     */
    public static void saveCollocation(final Activity activity,HashMap<String,Object> dic,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIDressingRoom/MobileSaveCollocation";
            String szRequestURL = server() + "/index.php" + szURL;


            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads a collocation cover. The id goes in the path and the file as the multipart field
     * "pic", and the signature covers POST with an empty body.
     */
    public static void uploadCover(final Activity activity,int collocationId, String whichPath,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIDressingRoom/UploadCover/id/"+collocationId;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            // If nothing exists at whichPath, the put below throws, the catch swallows it, and no
            // upload is sent.
            File myFile = new File(whichPath);
            RequestParams params = new RequestParams();
            params.put("pic", myFile);
            GenerateHeader(client);
            client.post(szRequestURL, params, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Scenes with "/devtype/2" and a fixed window of offset 0 and pagecount 200.
     */
    public static void getScenes(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIDressingRoomPub/GetScenes"+"/devtype/2"+"/offset/0"+"/pagecount/200";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Brand groups, requested with a GET that has no parameters.
     */
    public static void getBrandgroup(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();

            String szURL = "/home/APIGroup/brandgroup";
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);

            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Confirms an order with a GET that carries the order id in the path.
     */
    public static void confirmOrder(final Activity activity,String orderId, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIOrder/ConfirmOrder/orderid/"+orderId;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);

            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sales list with a fixed window of offset 0 and mCount 100.
     */
    public static void getSaleList(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIGroup/GetSaleList" + "/offset/0" + "/mCount/100";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Goods for one sale id, paged by offset and count.
     */
    public static void getGoodsBySaleID(final Activity activity,int id,int offset,int count,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();

            String szURL = "/home/APIGroup/GetGoodsBySaleID/id/"+id+"/offset/"+offset+"/count/"+count;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a product review. The ints go in as JSON numbers, and c_id goes in under the key
     * "c_orderid".
     */
    public static void addGoodsReview(final Activity activity,int commentinfoid,int productid,String orderid,String content,int rating,String c_id,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();

            String szURL = "/home/APIGoods/AddReview";
            String szRequestURL = server() + "/index.php" + szURL;


            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("commentinfoid", commentinfoid);
            dic.put("productid", productid);
            dic.put("orderid", orderid);
            dic.put("content", content);
            dic.put("rating", rating);
            dic.put("c_orderid", c_id);
            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads an image for review id, as multipart "pic", with the id in the path.
     */
    public static void uploadReviewImage(final Activity activity,int id,String whichPath,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIGoods/UploadReviewImage/id/"+id;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            File myFile = new File(whichPath);
            RequestParams params = new RequestParams();
            params.put("pic", myFile);
            GenerateHeader(client);
            client.post(szRequestURL, params, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports an install to an outside tracking address chosen by distribution channel. The first
     * call that finds CommDef.installWebsite empty fills it with 22 channel-to-address entries,
     * and later calls reuse it. No signature, Authorization or base headers are added: this is a
     * bare GET to a complete address that is not built from server().
     */
    public static void installOK(final Activity activity,AsyncHttpResponseHandler handler) {
        // The table is filled only while it is empty, so entries added elsewhere beforehand would
        // stop this block from running.
        if (CommDef.installWebsite.isEmpty()) {
            CommDef.installWebsite.put("360shichang", "http://c.tracker.example/c.php?i=468");
            CommDef.installWebsite.put("anzhuoshichang", "http://c.tracker.example/c.php?i=470");
            CommDef.installWebsite.put("anzhiwang", "http://c.tracker.example/c.php?i=472");
            CommDef.installWebsite.put("nduoshichang", "http://c.tracker.example/c.php?i=474");
            CommDef.installWebsite.put("zhihuiyun", "http://c.tracker.example/c.php?i=476");
            CommDef.installWebsite.put("youyi", "http://c.tracker.example/c.php?i=478");
            CommDef.installWebsite.put("suning", "http://c.tracker.example/c.php?i=480");
            CommDef.installWebsite.put("wandoujia", "http://c.tracker.example/c.php?i=482");
            CommDef.installWebsite.put("jifeng", "http://c.tracker.example/c.php?i=484");
            CommDef.installWebsite.put("yingyonghui", "http://c.tracker.example/c.php?i=486");
            CommDef.installWebsite.put("lianxiangle", "http://c.tracker.example/c.php?i=488");
            CommDef.installWebsite.put("xiaomi", "http://c.tracker.example/c.php?i=490");
            CommDef.installWebsite.put("mumayi", "http://c.tracker.example/c.php?i=492");
            CommDef.installWebsite.put("anzhuozaixian", "http://c.tracker.example/c.php?i=494");
            CommDef.installWebsite.put("wangyi", "http://c.tracker.example/c.php?i=496");
            CommDef.installWebsite.put("anzhuoyuan", "http://c.tracker.example/c.php?i=498");
            CommDef.installWebsite.put("anzhuozhijia", "http://c.tracker.example/c.php?i=500");
            CommDef.installWebsite.put("anbeishichang", "http://c.tracker.example/c.php?i=502");
            CommDef.installWebsite.put("91shouji", "http://c.tracker.example/c.php?i=518");
            CommDef.installWebsite.put("tengxun", "http://c.tracker.example/c.php?i=520");
            CommDef.installWebsite.put("baidu", "http://c.tracker.example/c.php?i=522");
            CommDef.installWebsite.put("quda", "http://c.tracker.example/c.php?i=504");

        }
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            // The channel string is the lookup key. A channel missing from the table falls through
            // to the fallback below.
            String channel = CommUtils.getChannel(activity);
            String szRequestURL = CommDef.installWebsite.get(channel);
            // The fallback is the same address that the table holds for its last key, so unmatched
            // channels are reported exactly like that one.
            if (szRequestURL == null) {
                szRequestURL = "http://c.tracker.example/c.php?i=504";
            }
            // The handler receives the tracking server's response, not the shop API's.
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reports a registration to an outside tracking address chosen by channel, like installOK, but
     * from CommDef.registerWebsite. That table also gets 22 entries on first use. The request
     * again carries no signature or base headers.
     */
    public static void registerOK(final Activity activity,AsyncHttpResponseHandler handler) {
        if (CommDef.registerWebsite.isEmpty()) {
            CommDef.registerWebsite.put("360shichang", "http://c.tracker.example/c.php?i=469");
            CommDef.registerWebsite.put("anzhuoshichang", "http://c.tracker.example/c.php?i=471");
            CommDef.registerWebsite.put("anzhiwang", "http://c.tracker.example/c.php?i=473");
            CommDef.registerWebsite.put("nduoshichang", "http://c.tracker.example/c.php?i=475");
            CommDef.registerWebsite.put("zhihuiyun", "http://c.tracker.example/c.php?i=477");
            CommDef.registerWebsite.put("youyi", "http://c.tracker.example/c.php?i=479");
            CommDef.registerWebsite.put("suning", "http://c.tracker.example/c.php?i=481");
            CommDef.registerWebsite.put("wandoujia", "http://c.tracker.example/c.php?i=483");
            CommDef.registerWebsite.put("jifeng", "http://c.tracker.example/c.php?i=485");
            CommDef.registerWebsite.put("yingyonghui", "http://c.tracker.example/c.php?i=487");
            CommDef.registerWebsite.put("lianxiangle", "http://c.tracker.example/c.php?i=489");
            CommDef.registerWebsite.put("xiaomi", "http://c.tracker.example/c.php?i=491");
            CommDef.registerWebsite.put("mumayi", "http://c.tracker.example/c.php?i=493");
            CommDef.registerWebsite.put("anzhuozaixian", "http://c.tracker.example/c.php?i=495");
            CommDef.registerWebsite.put("wangyi", "http://c.tracker.example/c.php?i=497");
            CommDef.registerWebsite.put("anzhuoyuan", "http://c.tracker.example/c.php?i=499");
            CommDef.registerWebsite.put("anzhuozhijia", "http://c.tracker.example/c.php?i=501");
            CommDef.registerWebsite.put("anbeishichang", "http://c.tracker.example/c.php?i=503");
            CommDef.registerWebsite.put("91shouji", "http://c.tracker.example/c.php?i=519");
            CommDef.registerWebsite.put("tengxun", "http://c.tracker.example/c.php?i=521");
            CommDef.registerWebsite.put("baidu", "http://c.tracker.example/c.php?i=523");
            CommDef.registerWebsite.put("quda", "http://c.tracker.example/c.php?i=505");
        }
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String channel = CommUtils.getChannel(activity);
            String szRequestURL = CommDef.registerWebsite.get(channel);
            // As in installOK, the fallback equals the address stored for the table's last key.
            if (szRequestURL == null) {
                szRequestURL = "http://c.tracker.example/c.php?i=505";
            }
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches the message for an error code, with the int code in decimal after "/code/".
     */
    public static void getErrorCodeMessage(final Activity activity,int code, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIErrorCode/GetErrorCodeMessage"+"/code/"+code;
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the GetTShowImage endpoint with a GET that has no parameters.
     */
    public static void getTShowImage(final Activity activity, AsyncHttpResponseHandler handler){
        try {
            AsyncHttpClient client = new AsyncHttpClient();

            String szURL = "/home/APIDressingRoomPub/GetTShowImage";
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        }catch (Exception e ){
            e.printStackTrace();
        }
    }

    /**
     * Home page data. This client gets a timeout of 16 * 1000 = 16000 ms, the longest set in this
     * class.
     */
    public static void getIndexData(final Activity activity, AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            client.setTimeout(16 * 1000);
            String szURL = "/home/apiwm/getIndexData";
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoice list from getInvoiceList, paged by offset and pagecount.
     */
    public static void getSelfReceipt(final Activity activity, int offset, int pageCount,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/apiApp/getInvoiceList"+"/offset/"+offset+"/pagecount/"+pageCount;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Points history from jifenlist, paged by offset and pagecount.
     */
    public static void getIntegral(final Activity activity, int offset, int pageCount,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIUserInfo/jifenlist"+"/offset/"+offset+"/pagecount/"+pageCount;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoice order list from getInvoiceOrderList, paged by offset and pagecount.
     */
    public static void accordReceipt(final Activity activity, int offset, int pageCount,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/apiApp/getInvoiceOrderList"+"/offset/"+offset+"/pagecount/"+pageCount;
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Deletes an invoice by its number, sent as {"innumber": ...}.
     */
    public static void deleteReceipt(final Activity activity,String innumber,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/apiApp/delInvoice";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("innumber",innumber);

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies for an invoice. rejproid, invoiceDesc and invoiceType go in as numbers under
     * rejproid, invoice_desc and invoice_type, invoiceTitle and orderid as strings, and devtype is
     * always 1 in this body.
     */
    public static void addReceipt(final Activity activity, int rejproid, int invoiceDesc, int invoiceType, String invoiceTitle,String orderid,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL =  "/home/apiApp/setInvoiceApply";
            String szRequestURL = server() + "/index.php" + szURL;
            HashMap<String, Object> dic = new HashMap<String, Object>();
            dic.put("rejproid", rejproid);
            dic.put("invoice_desc", invoiceDesc);
            dic.put("invoice_type", invoiceType);
            dic.put("invoice_title", invoiceTitle);
            dic.put("devtype", 1);
            dic.put("orderid", orderid);

            ObjectMapper om = new ObjectMapper();
            String szutf8 = om.writeValueAsString(dic);
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("POST", apiPath, null, szutf8, "YOUR_CLIENT_ID");

            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            StringEntity se = new StringEntity(szutf8, "UTF-8");
            GenerateHeader(client);
            client.post(activity, szRequestURL, se, "application/json", handler);
            Sys(activity,szRequestURL,szutf8,Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Invoice detail, requested with a GET that has no parameters.
     */
    public static void receiptDetail(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/apiApp/invoicedetail";
            String szRequestURL = server() + "/index.php" + szURL;

            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the getMyCount endpoint with no parameters.
     */
    public static void mineFunctoinCount(final Activity activity,AsyncHttpResponseHandler handler) {
        try {
            AsyncHttpClient client = new AsyncHttpClient();
            String szURL = "/home/APIOrder/getMyCount";
            String szRequestURL = server() + "/index.php" + szURL;
            String apiPath = "/index.php" + szURL;
            String clientSignature = DigitalLibraryAPIUtils.calculateClientToken("GET", apiPath, null, "", "YOUR_CLIENT_ID");
            client.addHeader("Authorization", generateAuthorizationHeader(activity, clientSignature, true).toString());
            GenerateHeader(client);
            client.get(szRequestURL, handler);
            Sys(activity,szRequestURL,"",Thread.currentThread().getStackTrace()[2].getMethodName());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds one log line of four parts, each followed by "<br/>": the activity's class name, the
     * method name passed in, the full request address, and the body text, which is empty for GETs
     * and for calls that keep the body out. Example: class "x.Main", name "getTopic", address U
     * and body "" give "x.Main<br/>getTopic<br/>U<br/><br/>". A null activity throws here, after
     * the caller's request has already been sent.
     */
    public static void Sys(Activity activity,String szRequestURL ,String szutf8,String methodName){
        String sys = "";
        sys += (activity.getClass().getName() + "<br/>");
        sys += (methodName + "<br/>");
        sys += (szRequestURL + "<br/>");
        // A null body would be logged as the text "null", through string concatenation.
        sys += (szutf8 + "<br/>");
        // The line is logged at error level under the fixed tag "tag".
        LogUtil.e("tag",sys);
    }

}
