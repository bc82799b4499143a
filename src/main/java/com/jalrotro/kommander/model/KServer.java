/*
 * Holds one server's address, password, last login time, stream address and name. Two accessors
 * rewrite their values: setIp normalises a dotted address, and getPlayUrl cuts the query off the
 * stream address and stores the shortened form.
 */
package com.jalrotro.kommander.model;

import java.util.Date;

public class KServer {

    /** 服务器ip**/
    private String ip;

    /** 密码**/
    private String password;

    /** 最近登录时间 **/
    private Date lastLoginTime;

    /** 流地址**/
    private String playUrl;


    private String serverName;

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        if(ip != null){
            String[] s =  ip.split("\\.",4);
            StringBuilder sb = new StringBuilder();
            for (String t : s) {
                try{
                    int i = Integer.parseInt(t);
                    sb.append(i).append(".");
                }catch (Exception e){
                    sb.append("0.");
                }
            }
            // Removes the trailing dot added after the last part.
            sb.deleteCharAt(sb.length() - 1);
            ip = sb.toString();
        }
        this.ip = ip;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public Date getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(Date lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getPlayUrl() {
        // Keeps only the text before the first '?' and writes it back to the field, so "a/b?x=1"
        // becomes "a/b" for this and every later call.
        playUrl = playUrl.split("\\?")[0];
        return playUrl;
    }

    public void setPlayUrl(String playUrl) {
        this.playUrl = playUrl;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }
}
