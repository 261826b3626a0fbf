package com.sg.quaririo.model;

/** The assistant's voice (role) and the name it calls the owner (roleName). */
public class UserConfig {
    private String role;
    private String roleName;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }
}
