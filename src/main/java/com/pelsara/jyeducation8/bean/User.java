/*
 * An account record that DbTable ties to table tb_user, with only id bound to a column by DbField.
 * It is built either empty, for the setters to fill, or whole through the eight-argument
 * constructor. The sign-up time, modify time and IP info are plain strings with no format enforced
 * here. The password is stored exactly as it is given.
 */
package com.pelsara.jyeducation8.bean;

import com.pelsara.jyeducation8.annotation.DbField;
import com.pelsara.jyeducation8.annotation.DbTable;

@DbTable("tb_user")
public class User {
    /**
     * The only field here with a DbField annotation, naming its column id.
     */
    @DbField("id")
    private Integer id;
    private String name;
    private String nickname;
    private String password;
    private String signuptime;
    private String modifytime;
    /**
     * A boxed Integer, so it is null after the no-argument constructor until setGoldcount runs;
     * Constant.COIN_NUM_DEFAULT is a separate value and is not applied here.
     */
    private Integer goldcount;
    private String ipinfo;

    public User() {

    }

    /**
     * Each argument is assigned straight to its field with no checks, so a null argument stays
     * null in the record.
     */
    public User(Integer id, String name, String nickname, String password, String signuptime, String modifytime, Integer goldcount, String ipinfo) {
        this.id = id;
        this.name = name;
        this.nickname = nickname;
        this.password = password;
        this.signuptime = signuptime;
        this.modifytime = modifytime;
        this.goldcount = goldcount;
        this.ipinfo = ipinfo;
    }

    public Integer getGoldcount() {
        return goldcount;
    }

    public Integer getId() {
        return id;
    }

    public String getIpinfo() {
        return ipinfo;
    }

    public String getModifytime() {
        return modifytime;
    }

    public String getName() {
        return name;
    }

    public String getNickname() {
        return nickname;
    }

    public String getPassword() {
        return password;
    }

    public String getSignuptime() {
        return signuptime;
    }

    public void setGoldcount(Integer goldcount) {
        this.goldcount = goldcount;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public void setIpinfo(String ipinfo) {
        this.ipinfo = ipinfo;
    }

    public void setModifytime(String modifytime) {
        this.modifytime = modifytime;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSignuptime(String signuptime) {
        this.signuptime = signuptime;
    }
}
