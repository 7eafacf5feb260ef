/*
 * Mutable holder of one purchase request as nine strings: order, product, server and role details,
 * each with a getter and setter and no checks. Unset fields read as null. The host fills one and
 * passes it to doJuHeChannelPay, and the result comes back on OnJuHePayCallBack.
 */
package com.gartavia.utils;

/**
 * One purchase as the host asks for it with doJuHeChannelPay.
 */
public class JuHePayInfo {
    /**
     * Set by the host before paying; nothing here generates or checks it, so uniqueness is up to
     * the caller (the example uses "JH" plus the current milliseconds).
     */
    private String juHeOrderId;
    private String productId;
    private String productName;
    /**
     * The price is kept as text, e.g. "0.99", so no parsing or rounding happens in this class.
     */
    private String productPrice;
    private String serverId;
    private String serverName;
    private String roleId;
    private String roleName;
    private String roleLevel;

    public String getJuHeOrderId() {
        return juHeOrderId;
    }

    public void setJuHeOrderId(String juHeOrderId) {
        this.juHeOrderId = juHeOrderId;
    }

    public String getProductId() {
        return productId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getProductPrice() {
        return productPrice;
    }

    public void setProductPrice(String productPrice) {
        this.productPrice = productPrice;
    }

    public String getServerId() {
        return serverId;
    }

    public void setServerId(String serverId) {
        this.serverId = serverId;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getRoleId() {
        return roleId;
    }

    public void setRoleId(String roleId) {
        this.roleId = roleId;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public String getRoleLevel() {
        return roleLevel;
    }

    public void setRoleLevel(String roleLevel) {
        this.roleLevel = roleLevel;
    }
}
