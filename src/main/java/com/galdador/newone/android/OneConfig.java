/*
 * Keeps app settings and the signed-in user records in SharedPreferences. Each setter writes its
 * value to its own preference file and then to a field. The getters for the icon, the user name,
 * the third-party token and the two users read their file only while that field is null. The one
 * user and the external user are stored as JSON of a BaseROUser whose string fields pass through
 * AESUtil.encrypt, and are rebuilt through AESUtil.decrypt. getUser and setUser choose a user by
 * the type string "Linking", and getMemberToken takes the first non-null id from the external
 * user, then the one user, then the third-party token.
 */
package com.galdador.newone.android;

import android.app.Activity;
import android.content.SharedPreferences;

import com.galdador.logger.Utils.Utils;
import com.galdador.ndkutil.AESUtil;
import com.galdador.util.ImplemetationHolder;
import com.libs.dataBase.ROUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.pribeno.BaseROUser;
import org.pribeno.Notification;

public class OneConfig
{
    public static final String PREFS_THIRDPARTYMEMBERTOKEN = "thirdPartyMemberToken";
    public static final String PREFS_USER_ICON = "userIcon";
    public static final String PREFS_ONE_USER = "oneUser";
    public static final String PREFS_EXTERNAL_USER = "externalUser";
    /**
     * Stays null until it is loaded from preferences or set. While it is null, the getter reads
     * the preference file again on each call.
     */
    private String thirdPartyMemberToken = null;
    /**
     * Public fields can be assigned directly, which skips the preference file. Once such a field
     * is non-null, its getter returns it without reading preferences.
     */
    public  String userIconID ;
    public String userName ;
    /**
     * Holds the last value read or written for whichever sn was used last. It is not kept per sn.
     */
    String repliesLastUpdate ;
    String articlesLastUpdate ;
    public List<Notification> notifications = new ArrayList<Notification>();
    public List<Map<String, String>> m_notifications = new ArrayList<Map<String, String>>();
    /**
     * Cached, decrypted copy of the stored user. Null means it is not loaded yet, or nothing is
     * stored.
     */
    public ROUser oneUser;
    public ROUser externalUser;

    /**
     * The holder argument is not used. All state is loaded lazily from preferences.
     */
    public OneConfig(ImplemetationHolder holder)
    {

    }
    public ROUser getUser(String type)
    {
        // Only "Linking" selects the external user, and any other string selects the one user.
        // Because equals is called on type, a null type throws NullPointerException.
        if (type.equals("Linking"))
            return getExternalUser();
        else
            return getOneUser();
    }

    public void setUser(ROUser user, String utyp)
    {
        // The constant comes first in this equals, so a null utyp falls through to setOneUser
        // instead of throwing.
        if ("Linking".equals(utyp))
            setExternalUser(user);
        else
            setOneUser(user);
    }

    /**
     * Preferences are read on every call, so each sn gets its own stored value. The file and
     * key are both "article" plus sn, so sn "7" uses file "article7" and key
     * "article7".
     */
    public String getRepliesLastUpdate(String sn)
    {
        SharedPreferences prefs = Utils.getAppContext().getSharedPreferences("article" + sn, Activity.MODE_PRIVATE);
        repliesLastUpdate = prefs.getString("article"+sn, null);
        return repliesLastUpdate;

    }

    public void setRepliesLastUpdate(String sn,String date)
    {
        SharedPreferences.Editor eidt = Utils.getAppContext().getSharedPreferences("article" + sn, Activity.MODE_PRIVATE).edit();
        // A null date removes the key, so a later getRepliesLastUpdate for the same sn returns
        // null.
        if(date == null)
            eidt.remove("article"+sn);
        else
        {
            eidt.putString("article" + sn, date);
        }
        // commit writes synchronously before returning, so an immediate get sees the new value.
        eidt.commit();
        repliesLastUpdate = date;
    }

    /**
     * Same scheme as the replies date, with the prefix "section". Each sn gets its own stored
     * value.
     */
    public String getArticlesLastUpdate(String sn)
    {
        SharedPreferences prefs = Utils.getAppContext().getSharedPreferences("section" + sn, Activity.MODE_PRIVATE);
        articlesLastUpdate = prefs.getString("section"+sn, null);
        return articlesLastUpdate;
    }

    public void setArticlesLastUpdate(String sn,String date)
    {
        // Uses file and key "section" plus sn, so sn "3" writes key "section3" in file "section3".
        // A null date removes that key.
        SharedPreferences.Editor eidt = Utils.getAppContext().getSharedPreferences("section"+sn, Activity.MODE_PRIVATE).edit();
        if(date == null)
            eidt.remove("section"+sn);
        else
        {
            eidt.putString("section" + sn, date);
        }
        eidt.commit();
        articlesLastUpdate = date;
    }

    public String getUserIconID()
    {
        // If nothing is stored, the field stays null and the next call reads the file again.
        if (userIconID==null)
        {
            SharedPreferences prefs = Utils.getAppContext().getSharedPreferences(PREFS_USER_ICON, Activity.MODE_PRIVATE);
            String str = prefs.getString(PREFS_USER_ICON, null);
            if (str!=null)
            {
                userIconID = str;
            }
        }

        return userIconID;
    }

    public void setUserIconID(String userIconID)
    {
        // File and key are both "userIcon". A null argument removes the key, and the field is set
        // to null as well.
        SharedPreferences.Editor edit = Utils.getAppContext().getSharedPreferences(PREFS_USER_ICON, Activity.MODE_PRIVATE).edit();
        if (userIconID==null)
        {
            edit.remove(PREFS_USER_ICON);
        }
        else
        {
            edit.putString(PREFS_USER_ICON, userIconID);
        }
        edit.commit();
        this.userIconID = userIconID;
    }

    public String getUserName()
    {
        if (userName==null)
        {
            // File and key are both "enterUserName". A stored value is only copied into the field
            // when it is non-null.
            SharedPreferences prefs = Utils.getAppContext().getSharedPreferences("enterUserName", Activity.MODE_PRIVATE);
            String str = prefs.getString("enterUserName", null);
            if (str!=null)
            {
                userName = str;
            }
        }
        return userName;
    }

    public void setUserName(String userName)
    {
        // A null name removes the key, and commit writes it before the field is updated.
        SharedPreferences.Editor edit = Utils.getAppContext().getSharedPreferences("enterUserName", Activity.MODE_PRIVATE).edit();
        if (userName==null)
        {
            edit.remove("enterUserName");
        }
        else
        {
            edit.putString("enterUserName", userName);
        }
        edit.commit();
        this.userName = userName;
    }
    /**
     * The field starts as null, so the preference file is read on the first call.
     */
    public String getThirdPartyMemberToken()
    {
        if (thirdPartyMemberToken==null)
        {
            SharedPreferences prefs = Utils.getAppContext().getSharedPreferences(PREFS_THIRDPARTYMEMBERTOKEN, Activity.MODE_PRIVATE);
            String str = prefs.getString(PREFS_THIRDPARTYMEMBERTOKEN, null);
            if (str!=null)
            {
                thirdPartyMemberToken = str;
            }
        }

        return thirdPartyMemberToken;
    }

    public void setThirdPartyMemberToken(String thirdPartyMemberToken)
    {
        SharedPreferences.Editor edit = Utils.getAppContext().getSharedPreferences(PREFS_THIRDPARTYMEMBERTOKEN, Activity.MODE_PRIVATE).edit();
        // getMemberToken never returns null, since it ends with "", so this call always takes the
        // put branch.
        if (getMemberToken()==null)
        {
            edit.remove(PREFS_THIRDPARTYMEMBERTOKEN);
        }
        else
        {
            edit.putString(PREFS_THIRDPARTYMEMBERTOKEN, thirdPartyMemberToken);
        }
        // apply writes asynchronously, unlike the commit used by the date, icon and name setters.
        edit.apply();
        this.thirdPartyMemberToken = thirdPartyMemberToken;
    }

    public static void setLocation(String location)
    {
    }

    public ROUser getOneUser()
    {
        if (oneUser == null)
        {
            // Reads file "CustPrefs", key "oneUser_https". If nothing is decoded, oneUser stays
            // null and the next call tries again.
            SharedPreferences prefs = Utils.getAppContext().getSharedPreferences("CustPrefs", Activity.MODE_PRIVATE);
            BaseROUser obj = Utils.fromJson(prefs.getString(PREFS_ONE_USER+"_https", null), BaseROUser.class);
            if(obj != null)
            {
                oneUser = new ROUser();
                // Each string field is decrypted one by one. The set of fields must match
                // setOneUser field for field, or a value would be lost on the round trip.
                oneUser.setEmail(AESUtil.decrypt(obj.getEmail()));
                oneUser.setExternalId(AESUtil.decrypt(obj.getExternalId()));
                oneUser.setId(AESUtil.decrypt(obj.getId()));
                oneUser.setName(AESUtil.decrypt(obj.getName()));
                oneUser.setLevel(AESUtil.decrypt(obj.getLevel()));
                oneUser.setPassword(AESUtil.decrypt(obj.getPassword()));
                oneUser.setPaymentChannel(AESUtil.decrypt(obj.getPaymentChannel()));
                // The last check date is copied as is, because setOneUser stores it unencrypted.
                oneUser.setLastLoginCheckDate(obj.getLastCheckDate());
            }
        }
        return oneUser;
    }

    public void setOneUser(ROUser user)
    {
        SharedPreferences.Editor edit = Utils.getAppContext().getSharedPreferences("CustPrefs", Activity.MODE_PRIVATE).edit();
        if (user==null)
        {
            // Clears the cache as well as the stored key, so getOneUser returns null until a user
            // is set again.
            oneUser =null;
            edit.remove(PREFS_ONE_USER+"_https");
        }
        else
        {
            BaseROUser obj = new BaseROUser();
            // Builds the stored form by encrypting each string field of the caller's user before
            // it is serialised with Utils.toJson.
            obj.setEmail(AESUtil.encrypt(user.getEmail()));
            obj.setExternalId(AESUtil.encrypt(user.getExternalId()));
            obj.setId(AESUtil.encrypt(user.getId()));
            obj.setName(AESUtil.encrypt(user.getName()));
            obj.setLevel(AESUtil.encrypt(user.getLevel()));
            obj.setPassword(AESUtil.encrypt(user.getPassword()));
            obj.setPaymentChannel(AESUtil.encrypt(user.getPaymentChannel()));
            obj.setLastCheckDate(user.getLastLoginCheckDate());
            edit.putString(PREFS_ONE_USER+"_https", Utils.toJson(obj));
        }

        edit.apply();

        // The cache holds the caller's own object, not the encrypted copy.
        oneUser = user;
    }

    public ROUser getExternalUser()
    {
        if (externalUser == null)
        {
            // Same scheme as getOneUser, using file "ExternalCustPrefs" and key
            // "externalUser_https".
            SharedPreferences prefs = Utils.getAppContext().getSharedPreferences("ExternalCustPrefs", Activity.MODE_PRIVATE);
            BaseROUser obj = Utils.fromJson(prefs.getString(PREFS_EXTERNAL_USER+"_https", null), BaseROUser.class);
            if(obj != null)
            {
                externalUser = new ROUser();
                externalUser.setEmail(AESUtil.decrypt(obj.getEmail()));
                externalUser.setExternalId(AESUtil.decrypt(obj.getExternalId()));
                externalUser.setId(AESUtil.decrypt(obj.getId()));
                externalUser.setName(AESUtil.decrypt(obj.getName()));
                externalUser.setLevel(AESUtil.decrypt(obj.getLevel()));
                externalUser.setPassword(AESUtil.decrypt(obj.getPassword()));
                externalUser.setPaymentChannel(AESUtil.decrypt(obj.getPaymentChannel()));
                externalUser.setLastLoginCheckDate(obj.getLastCheckDate());
            }
        }
        return externalUser;
    }

    public void setExternalUser(ROUser user)
    {
        SharedPreferences.Editor edit = Utils.getAppContext().getSharedPreferences("ExternalCustPrefs", Activity.MODE_PRIVATE).edit();
        // A null user removes the key. The field then becomes null at the end of the method,
        // through externalUser = user.
        if (user==null)
        {
            edit.remove(PREFS_EXTERNAL_USER+"_https");
        }
        else
        {
            BaseROUser obj = new BaseROUser();
            obj.setEmail(AESUtil.encrypt(user.getEmail()));
            obj.setExternalId(AESUtil.encrypt(user.getExternalId()));
            obj.setId(AESUtil.encrypt(user.getId()));
            obj.setName(AESUtil.encrypt(user.getName()));
            obj.setLevel(AESUtil.encrypt(user.getLevel()));
            obj.setPassword(AESUtil.encrypt(user.getPassword()));
            obj.setPaymentChannel(AESUtil.encrypt(user.getPaymentChannel()));
            obj.setLastCheckDate(user.getLastLoginCheckDate());
            edit.putString(PREFS_EXTERNAL_USER+"_https", Utils.toJson(obj));
        }

        edit.apply();

        externalUser = user;
    }

    public String getMemberToken()
    {
        // The external user's id wins. For example, if the external user has id "A" and the one
        // user has id "B", the result is "A". An external user whose id is null falls through to
        // the one user.
        String token=getExternalUser()!=null?getExternalUser().getId():null;
        if(token!=null)
            return token;
        token=getOneUser()!=null?getOneUser().getId():null;
        if(token!=null)
            return token;
        // Falls back to the third-party token, which may be loaded from preferences here.
        token=getThirdPartyMemberToken()!=null?getThirdPartyMemberToken():null;
        if(token!=null)
            return token;
        // Returns an empty string rather than null when no source has a token.
        return "";
    }


}
