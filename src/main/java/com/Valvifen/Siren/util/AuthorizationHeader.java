/*
 * Parses and rebuilds an authorization header and holds the client, user and profile values taken
 * from it. setHeader requires exactly two space-separated parts. The first must be the literal
 * YIRUYI, and the second is split on colons into two or four tokens; four tokens add a user
 * signature and a UserId|ExpiryMillis pair. Any other shape throws IllegalArgumentException.
 * Parsing never sets the authentication flags; only their setters do. toString writes the
 * client-only or the client-plus-user form depending on whether the user ID is 0.
 */
package com.Valvifen.Siren.util;

import java.util.Date;
import java.util.StringTokenizer;

public class AuthorizationHeader {

    //YIRUYI ClientSignature:ClientId[:UserSignature:UserId]

    private String mHeader = null;
    private String mClientId = null;
    private String mClientSignature = null;
    /**
     * Both authentication flags start false and change only through their setters.
     */
    private boolean mIsClientAuthenticated = false;
    /**
     * 0 marks the absence of a user; toString uses it to choose the short form.
     */
    private int mUserId = 0;
    private String mUploadUserImg = null;
    private String mFollowsNum = null;
    private String mFansNum = null;
    private String mLikeNum = null;
    private String mJiFen = null;
    private String mCardCount = null;
    private String mNickName = null;
    private String mDesc = null;
    private String mPortrait = null;
    private String mInviteCode = null;
    private String mUserName = null;
    /**
     * Defaults to the time of construction; setHeader overwrites this same object in place.
     */
    private Date mDateExpires = new Date();
    private String mUserSignature = null;
    private boolean mIsUserAuthenticated = false;

    public AuthorizationHeader() {

    }

    public void setHeader(String iHeader) throws IllegalArgumentException {
        // Extract header components
        mHeader = iHeader;
        if (iHeader == null || iHeader.isEmpty()) {
            throw new IllegalArgumentException("Invalid Authorization Header - " + mHeader);
        }

        // StringTokenizer skips empty tokens, so repeated spaces count as one separator and
        // "YIRUYI  abc" still has two parts.
        StringTokenizer tokenizer = new StringTokenizer(iHeader, " ");
        if (tokenizer.countTokens() != 2) {
            throw new IllegalArgumentException("Invalid Authorization Header - " + mHeader);
        }

        String applicationString = tokenizer.nextToken();
        if (!applicationString.equals("YIRUYI")) {
            throw new IllegalArgumentException("Invalid Authorization Header - " + mHeader);
        }

        String authorizationToken = tokenizer.nextToken();
        tokenizer = new StringTokenizer(authorizationToken, ":");
        // Example: "YIRUYI sig:client:usig:42|5000" gives four tokens here, while "sig::client"
        // counts as two because empty tokens are dropped.
        if (tokenizer.countTokens() != 2 && tokenizer.countTokens() != 4) {
            throw new IllegalArgumentException("Invalid Authorization Header - " + mHeader);
        }

        mClientSignature = tokenizer.nextToken();
        mClientId = tokenizer.nextToken();


        if (tokenizer.countTokens() > 2) {
            mUploadUserImg = tokenizer.nextToken();
            mFollowsNum = tokenizer.nextToken();
            mFansNum = tokenizer.nextToken();
            mLikeNum = tokenizer.nextToken();
            mJiFen = tokenizer.nextToken();
            mCardCount = tokenizer.nextToken();
            mNickName = tokenizer.nextToken();
            mDesc = tokenizer.nextToken();
            mPortrait = tokenizer.nextToken();
            mInviteCode = tokenizer.nextToken();
            mUserName = tokenizer.nextToken();
        }

        // Tokens left after the client pair are the user signature and the user data.
        if (tokenizer.hasMoreTokens()) {
            mUserSignature = tokenizer.nextToken();
            String userData = tokenizer.nextToken();
            // User data is "UserId|ExpiryMillis"
            tokenizer = new StringTokenizer(userData, "|");
            if (tokenizer.countTokens() != 2) {
                throw new IllegalArgumentException("Invalid Authorization Header - " + mHeader);
            }
            // Non-numeric values throw NumberFormatException, a subclass of
            // IllegalArgumentException, so callers catching that type see them too; in the example
            // above the user ID becomes 42 and the expiry 5000 ms after the epoch.
            mUserId = Integer.valueOf(tokenizer.nextToken());
            mDateExpires.setTime(Long.parseLong(tokenizer.nextToken()));
        }
    }

    public String getHeader() {
        return mHeader;
    }

    public String getClientId() {
        return mClientId;
    }

    public String getClientSignature() {
        return mClientSignature;
    }

    public int getUserId() {
        return mUserId;
    }

    /**
     * Returns the stored Date itself, so changing it changes this header's expiry.
     */
    public Date getDateExpires() {
        return mDateExpires;
    }

    public String getUserSignature() {
        return mUserSignature;
    }

    public String getUploadUserImg() {
        return mUploadUserImg;
    }

    public String getFollowsNum() {
        return mFollowsNum;
    }

    public String getFansNum() {
        return mFansNum;
    }

    public String getLikeNum() {
        return mLikeNum;
    }

    public String getJiFen() {
        return mJiFen;
    }

    public String getCardCount() {
        return mCardCount;
    }

    public String getNickName() {
        return mNickName;
    }

    public String getDesc() {
        return mDesc;
    }

    public String getPortrait() {
        return mPortrait;
    }

    public String getInviteCode() {
        return mInviteCode;
    }

    public String getUserName() {
        return mUserName;
    }

    public boolean isClientAuthenticated() {
        return mIsClientAuthenticated;
    }

    public void setIsClientAuthenticated(boolean iIsClientAuthenticated) {
        this.mIsClientAuthenticated = iIsClientAuthenticated;
    }

    public boolean isUserAuthenticated() {
        return mIsUserAuthenticated;
    }

    public void setIsUserAuthenticated(boolean iIsUserAuthenticated) {
        this.mIsUserAuthenticated = iIsUserAuthenticated;
    }

    public void setClientId(String iClientId) {
        mClientId = iClientId;
    }

    public void setClientSignature(String iClientSignature) {
        mClientSignature = iClientSignature;
    }

    public void setUserId(int iUserId) {
        mUserId = iUserId;
    }

    public void setDateExpires(Date iDateExpires) {
        mDateExpires = iDateExpires;
    }

    public void setUserSignature(String iUserSignature) {
        mUserSignature = iUserSignature;
    }

    public void setUploadUserImg(String iUploadUserImg) {
        mUploadUserImg = iUploadUserImg;
    }

    public void setFollowsNum(String iFollowsNum) {
        mFollowsNum = iFollowsNum;
    }

    public void setFansNum(String iFansNum) {
        mFansNum = iFansNum;
    }

    public void setLikeNum(String iLikeNum) {
        mLikeNum = iLikeNum;
    }

    public void setJiFen(String iJiFen) {
        mJiFen = iJiFen;
    }

    public void setCardCount(String iCardCount) {
        mCardCount = iCardCount;
    }

    public void setNickName(String iNickName) {
        mNickName = iNickName;
    }

    public void setDesc(String iDesc) {
        mDesc = iDesc;
    }

    public void setPortrait(String iPortrait) {
        mPortrait = iPortrait;
    }

    public void setInviteCode(String iInviteCode) {
        mInviteCode = iInviteCode;
    }

    public void setUserName(String iUserName) {
        mUserName = iUserName;
    }

    @Override
    public String toString() {
        String header = "";
        // Expiry is not written back, so a parsed user part "usig:42|5000" comes out as "usig:42",
        // and a parsed user ID of 0 gives the client-only form.
        if (getUserId() == 0) {
            header = "YIRUYI " + getClientSignature() + ":" + getClientId();
        } else {
            header = "YIRUYI " + getClientSignature() + ":" + getClientId() + ":" + getUserSignature() + ":" + getUserId();
        }
        return header;
    }
}
