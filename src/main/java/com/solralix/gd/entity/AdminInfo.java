/*
 * Extends UserInfo with the current user's permission codes, account-binding flags, per-source
 * contact versions and registration flag. fromLoginJson fills it from a login response.
 * fromSharedPreferences restores flags, versions and rights from two preference stores.
 * toSharedPreferences writes only the version numbers back to the application's contactversp
 * store. Both loaders append to the rights list without clearing it.
 */
package com.solralix.gd.entity;

import android.content.SharedPreferences;

import com.solralix.gd.SolraLixDragonApp;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdminInfo extends UserInfo {

    /**
     * Integer codes of the same kind as the entries that the loaders put into rights.
     */
    public static final int RIGHT_ADMIN=0;
    /**
     * 通过
     */
    public static final int RIGHT_PASS=101;
    public static final int RIGHT_UPDATA=102;
    /**
     * 添加商品
     */
    public static final int RIGHT_ADDSP=103;
    /**
     * 头衔
     */
    public static final int RIGHT_TITLE=104;
    /**
     * 评分
     */
    public static final int RIGHT_APPRAISE=110;
    /**
     * 设为精华贴
     */
    public static final int RIGHT_BEST=111;
    /**
     * 删除
     */
    public static final int RIGHT_DEL=200;
    /**
     * 保存应用图片
     */
    public static final int RIGHT_SAVEAPPIMG=300;
    /**
     * 加锁应用图片
     */
    public static final int RIGHT_LOCKAPPIMG=310;

    private static final long serialVersionUID = 112342354L;

    /**
     * 绑定信息
     */
    private boolean hasSina;
    private boolean hasQQ;
    private boolean hasRenren;
    private boolean hasMobile;
    private boolean hasEmail;
    private boolean hasFace;

    /**
     * Set only from the "isfirst" key in fromLoginJson.
     */
    private boolean isFirstSNSLogin;
    /**
     * 邮箱
     */
    private String email="";
    /**
     * 是否填入预备注册信息(0:否,1:是)
     */
    private int hasRegist=0;

    /**
     * Filled from "maxBest" in fromLoginJson, which also copies the value into a static field on
     * the application class.
     */
    private int maxBest;

    public int getMaxBest() {
        return maxBest;
    }

    public void setMaxBest(int maxBest) {
        this.maxBest = maxBest;
    }

    /**
     * 通讯录绑定版本
     */
    private int contactVer;

    /**
     * These versions are -1 when restored from preferences with no stored value, and 0 when the
     * login JSON lacks the key, since optInt defaults to 0.
     */
    private int sinaVer;
    private int renrenVer;
    /**
     * qq绑定版本
     */
    private int qqVer;
    private int emailVer;
    /**
     * 已有权限表
     */
    private ArrayList<Integer> rights=new ArrayList<Integer>();

    /**
     * Recreates the list if setRights(null) cleared it. The loaders add to the returned list
     * directly, so it must be the live field and not a copy.
     */
    public ArrayList<Integer> getRights() {
        if(rights==null)
            rights=new ArrayList<Integer>();
        return rights;
    }

    public void setRights(ArrayList<Integer> rights) {
        this.rights = rights;
    }

    public int getHasRegist() {
        // While the application's fortest flag is set, this reports 1 whatever value is stored.
        return SolraLixDragonApp.fortest?1:hasRegist;
    }

    public void setHasRegist(int hasRegist) {
        this.hasRegist = hasRegist;
    }

    public boolean hasLogin() {
        // hasMobile and hasEmail do not count toward this result.
        return isHasQQ() || isHasRenren() || isHasSina();
    }

    /**
     * Binding flags come from keys "2", "3" and "4" in sp, versions come from contactvers, and the
     * registration flag comes from sp. hasMobile, hasEmail and email are not restored here.
     * Calling this twice adds duplicate rights.
     */
    public static void fromSharedPreferences(
            AdminInfo user, SharedPreferences sp, SharedPreferences contactvers) {
        user.setHasSina(sp.getBoolean(String.valueOf(2), false));
        user.setHasRenren(sp.getBoolean(String.valueOf(3), false));
        user.setHasQQ(sp.getBoolean(String.valueOf(4), false));
        user.setContactVer(contactvers.getInt("contactver", -1));
        user.setSinaVer(contactvers.getInt("sinaver", -1));
        user.setQqVer(contactvers.getInt("qqver", -1));
        user.setRenrenVer(contactvers.getInt("renrenver", -1));
        user.setEmailVer(contactvers.getInt("emailver", -1));
        user.setHasRegist(sp.getInt("hasregist", 0));
        // Splits a comma-separated string, e.g. "101,103,x" adds 101 and 103 and skips "x". An
        // empty string splits to one empty token, which fails parsing and adds nothing.
        String[] rightsa =sp.getString("rights", "").split(",");
        int i;
        for (String right : rightsa) {
            try {
                i=Integer.parseInt(right);
                user.getRights().add(i);
            } catch (Exception e) {

            }
        }
    }

    /**
     * Writes to the application's static contactversp rather than to the stores passed to
     * fromSharedPreferences. commit writes synchronously. Flags, rights and the registration flag
     * are not saved here.
     */
    public static void toSharedPreferences(AdminInfo user) {
        SharedPreferences.Editor e = SolraLixDragonApp.contactversp.edit();
        e.putInt("contactver", user.getContactVer());
        e.putInt("sinaver", user.getSinaVer());
        e.putInt("renrenver", user.getRenrenVer());
        e.putInt("qqver", user.getQqVer());
        e.putInt("emailver", user.getEmailVer());
        e.commit();
    }

    /**
     * Missing keys become "" or 0 through optString and optInt, so an absent "hasregist" clears
     * the registration flag. Rights from "fcodes" are appended to any already held.
     */
    public static void fromLoginJson(AdminInfo info, JSONObject json) {
        JSONArray rightsArray=json.optJSONArray("fcodes");
        if(rightsArray!=null){
            int len=rightsArray.length();
            for(int i=0;i<len;i++){
                info.getRights().add(rightsArray.optInt(i));
            }
        }
        info.setId(json.optString("uid"));
        info.setNickname(json.optString("nick"));
        info.setHeadimage(json.optString("headface"));
        info.setContactVer(json.optInt("contactversion"));
        info.setSinaVer(json.optInt("sinaversion"));
        info.setRenrenVer(json.optInt("renrenversion"));
        info.setQqVer(json.optInt("qqversion"));
        info.setEmail(json.optString("email"));
        info.setHasRegist(json.optInt("hasregist"));
        info.setRcode(json.optInt("rcode"));
        //获得maxbest
        info.setMaxBest(json.optInt("maxBest"));
        SolraLixDragonApp.maxBest = json.optInt("maxBest");

        // The mobile number is copied only when hasmobile is 1. Otherwise the previously held
        // number is left in place.
        if (json.optInt("hasmobile") == 1) {
            info.setHasMobile(true);
            info.setMobile(json.optString("mobile"));
        } else {
            info.setHasMobile(false);
        }

        if (json.optInt("hassina") == 1) {
            info.setHasSina(true);
        } else {
            info.setHasSina(false);
        }

        if (json.optInt("hasrenren") == 1) {
            info.setHasRenren(true);
        } else {
            info.setHasRenren(false);
        }

        if (json.optInt("hasqq") == 1) {
            info.setHasQQ(true);
        } else {
            info.setHasQQ(false);
        }

        if (json.optInt("hasemail") == 1) {
            info.setHasEmail(true);
        } else {
            info.setHasEmail(false);
        }

        // Reset first so a reused object does not keep an old value: isfirst 2 gives true, while 0
        // or a missing key gives false.
        info.setFirstSNSLogin(false);//首次第三方登录
        //大于0时视为首次登录
        if (json.optInt("isfirst") > 0) {
            info.setFirstSNSLogin(true);//首次第三方登录
        }
    }

    public boolean isHasEmail() {
        return hasEmail;
    }

    public void setHasEmail(boolean hasEmail) {
        this.hasEmail = hasEmail;
    }

    public int getEmailVer() {
        return emailVer;
    }

    public void setEmailVer(int emailVer) {
        this.emailVer = emailVer;
    }

    public int getContactVer() {
        return contactVer;
    }

    public void setContactVer(int contactVer) {
        this.contactVer = contactVer;
    }

    public int getSinaVer() {
        return sinaVer;
    }

    public void setSinaVer(int sinaVer) {
        this.sinaVer = sinaVer;
    }

    public int getRenrenVer() {
        return renrenVer;
    }

    public void setRenrenVer(int renrenVer) {
        this.renrenVer = renrenVer;
    }

    public int getQqVer() {
        return qqVer;
    }

    public void setQqVer(int qqVer) {
        this.qqVer = qqVer;
    }

    public boolean isHasSina() {
        return hasSina;
    }

    public void setHasSina(boolean hasSina) {
        this.hasSina = hasSina;
    }

    public boolean isHasQQ() {
        return hasQQ;
    }

    public void setHasQQ(boolean hasQQ) {
        this.hasQQ = hasQQ;
    }

    public boolean isHasRenren() {
        return hasRenren;
    }

    public void setHasRenren(boolean hasRenren) {
        this.hasRenren = hasRenren;
    }

    public boolean isHasMobile() {
        return hasMobile;
    }

    public void setHasMobile(boolean hasMobile) {
        this.hasMobile = hasMobile;
    }

    public String getEmail() {
        // Reports "" for null without changing the stored field.
        return email == null?"":email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isFirstSNSLogin() {
        return isFirstSNSLogin;
    }

    public void setFirstSNSLogin(boolean isfirst) {
        this.isFirstSNSLogin = isfirst;
    }

    public void setHasFace(boolean hasFace){
        this.hasFace = hasFace;
    }

    public boolean isHasFace() {
        return hasFace;
    }

    @Override
    public String toString() {
        return "AdminInfo [hasSina=" + hasSina + ", hasQQ=" + hasQQ
                + ", hasRenren=" + hasRenren + ", hasMobile=" + hasMobile
                + ", hasEmail=" + hasEmail + ", isFirstSNSLogin="
                + isFirstSNSLogin + ", email=" + email + ", contactVer="
                + contactVer + ", sinaVer=" + sinaVer + ", renrenVer="
                + renrenVer + ", qqVer=" + qqVer + ", emailVer=" + emailVer
                + ", hasRegist=" + hasRegist + "]";
    }

}
