/*
 * Request sent when a player enters the game, carrying the common BaseRequest fields plus the
 * user, server and role values given at construction, all signed in one sorted body. No
 * channel_info is sent, and buildUrl fills the package id placeholder in the path.
 */
package com.dorvolin.release.api.request;

import android.content.Context;

import java.util.Map;

/**
 * 进入游戏请求类
 */
public  class EnterGameRequest extends BaseRequest {
    private String userId;
    private String serverId;
    private String roleName;
    private String roleId;
    private String roleLevel;
    private String vipLevel;
    private String otherLevel;

    /**
     * 构造函数
     * @param context 上下文
     * @param userId 用户ID
     * @param serverId 服务器ID
     * @param roleName 角色名称
     * @param roleId 角色ID
     * @param roleLevel 角色等级
     * @param vipLevel VIP等级
     * @param otherLevel 其他等级
     */
    public EnterGameRequest(Context context, String userId, String serverId, String roleName, String roleId, String roleLevel, String vipLevel, String otherLevel) {
        // Arguments run userId, serverId, roleName, roleId, so roleName comes before roleId; all
        // are strings, so a swap by the caller compiles silently.
        super(context);
        this.userId = userId;
        this.serverId = serverId;
        this.roleName = roleName;
        this.roleId = roleId;
        this.roleLevel = roleLevel;
        this.vipLevel = vipLevel;
        this.otherLevel = otherLevel;
    }
    
    @Override
    public String getUrl() {
        return "https://api.example/api/index/enterGame/package_id/{package_id}";
    }

    @Override
    public Map<String, Object> getExtraParams() {
        return null;
    }

    @Override
    public Map<String, Object> buildParams() {
        // Extends the common map with the role keys so they are sorted and signed with the rest.
        // Null values reach the body as empty strings, and a key matching a common one would
        // replace it.
        Map<String, Object> params = super.buildParams();
        params.put("user_id", this.userId);
        params.put("server_id", this.serverId);
        params.put("role_id", this.roleId);
        params.put("role_name", this.roleName);
        params.put("role_level", this.roleLevel);
        params.put("vip_level", this.vipLevel);
        params.put("other_level", this.otherLevel);
        return params;
    }


    public String getUserId() {
        return userId;
    }

    public String getServerId() {
        return serverId;
    }

    public String getRoleName() {
        return roleName;
    }

    public String getRoleId() {
        return roleId;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public String getOtherLevel() {
        return otherLevel;
    }
}
