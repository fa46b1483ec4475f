/*
 * Holds a game role's details parsed from a JSON string and writes seven of them back out as JSON.
 * Every key is read through safeGetString, so a missing key gives "" instead of an exception.
 * GameAction lists the string codes used for gameAction.
 */
package com.m2.m2frame;

import org.json.JSONException;
import org.json.JSONObject;

public class RoleInfo {

    /*角色信息*/
    public String serverId = "";
    public String serverName = "";
    public String roleId = "";
    public String roleName = "";
    public String roleLevel = "";
    /**
     * These defaults survive only when the JSON text fails to parse, because a valid object with a
     * missing key sets the field to "". gender is never read, so it keeps its default.
     */
    public String roleCreateTime = "0";
    public String cpUid = "";
    public String guildName = "无";
    public String guildId = "0";
    public String guildTitleId = "0";
    public String guildTitleName = "无";
    public String gender = "无";
    public String vipLevel = "0";
    public String power = "0";
    public String gameAction = "";
    public String friends = "";

    /**
     * The codes are the strings "1" to "7"; the constructor stores whatever gameAction string
     * arrives and checks it against none of them.
     */
    public interface GameAction{
        String ENTER_SERVER = "1";
        String LEVEL_UP = "2";
        String CREATE_ROLE = "3";
        String LOGIN = "4";
        String ROLE_LOGOUT = "5";
        String ENTER_GAME = "6";
        String GUIDE_COMPLETE = "7";
    };

    public RoleInfo(String param) {
        try {
            // Only this parse can reach the catch below, so malformed text leaves every field at
            // its default.
            JSONObject extjson = new JSONObject(param);
            this.serverId = safeGetString(extjson, "serverId");
            this.serverName = safeGetString(extjson, "serverName");
            this.roleId = safeGetString(extjson, "roleId");
            this.roleName = safeGetString(extjson, "roleName");
            this.roleLevel = safeGetString(extjson, "roleLevel");
            this.roleCreateTime = safeGetString(extjson, "roleCreateTime");
            this.cpUid = safeGetString(extjson, "cpUid");
            this.gameAction = safeGetString(extjson, "gameAction");
            this.vipLevel = safeGetString(extjson, "vipLevel");
            this.guildName = safeGetString(extjson, "guildName");
            this.guildId = safeGetString(extjson, "guildId");
            this.guildTitleId = safeGetString(extjson, "guildTitleId");
            this.guildTitleName = safeGetString(extjson, "guildTitleName");
            this.friends = safeGetString(extjson,"friends");
            this.power = safeGetString(extjson,"power");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * has is checked first, so an absent key returns "" without an exception; getString turns
     * numbers into text, so 12 becomes "12".
     */
    private String safeGetString(JSONObject extjson, String key) {
        try {
            if (extjson.has(key)) {
                return extjson.getString(key);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Writes only serverId, serverName, roleId, roleName, roleLevel, roleCreateTime and cpUid, all
     * as strings.
     */
    public JSONObject toJson() {
        JSONObject param = new JSONObject();
        try {
            param.put("serverId", this.serverId);
            param.put("serverName", this.serverName);
            param.put("roleId", this.roleId);
            param.put("roleName", this.roleName);
            param.put("roleLevel", this.roleLevel);
            param.put("roleCreateTime", this.roleCreateTime);
            param.put("cpUid", this.cpUid);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return param;
    }
}
