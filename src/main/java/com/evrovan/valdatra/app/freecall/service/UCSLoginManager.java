/*
 * Keeps the SDK signed in to the saved client account as a process-wide singleton. The constructor
 * registers for connection callbacks, loads the credentials from FreeCallManager and tries a
 * login; checkAndLogin repeats that on network changes and SDK start-up. login stores the
 * credentials and one listener and runs initAccountInfo on TaskExecutor. The connection callbacks
 * set mLoginStatus and forward the result to that listener.
 */
package com.evrovan.valdatra.app.freecall.service;

import android.text.TextUtils;

import com.reason.UcsReason;
import com.evrovan.valdatra.app.util.TaskExecutor;
import com.evrovan.valdatra.app.freecall.manager.FreeCallManager;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.lanlevio.api.UCSService;
import com.lanlevio.listenerInterface.ConnectionListener;

public class UCSLoginManager extends LoginManagerBase implements NetworkChangeListener, ConnectionListener
{
    String Sid = FreeCallManager.getSid();

    String SidToken = FreeCallManager.getSidToken();

    private static UCSLoginManager instance = null;

    private String mClientId;

    private String mClientPsw;

    private static final Object syncLock = new Object();

    public static synchronized UCSLoginManager getInst()
    {
        if (instance == null)
        {
            synchronized (syncLock)
            {
                if (instance == null)
                {
                    instance = new UCSLoginManager();
                }
            }
        }

        return instance;
    }

    private UCSLoginManager()
    {
        UCSService.addConnectionListener(this);

        mClientId = getSaveClientId();
        mClientPsw = getSaveClientPsw();

        checkAndLogin();
    }

    /**
     * Logs in only when both saved values are non-empty and the SDK reports no connection.
     */
    public void checkAndLogin()
    {
        if (!TextUtils.isEmpty(mClientId) && !TextUtils.isEmpty(mClientPsw)
                && !isLogin())
        {
            login(mClientId, mClientPsw, null);
        }
    }

    /** 登录 **/
    @Override
    public void login(final String clientId, final String clientPwd, LoginListener loginEnd)
    {

        // Each call replaces the stored listener, null included; with null, connection results are
        // not forwarded.
        this.mClientId = clientId;
        this.mClientPsw = clientPwd;
        this.mLoginEnd = loginEnd;
        // 设置用户名与密码
        Runnable task = new Runnable()
        {
            @Override
            public void run()
            {
                UCSService.initAccountInfo(0, null, null, clientId, clientPwd,
                        null, null);
            }
        };

        TaskExecutor.getInstance().execute(task);

    }

    /**
     * Clearing the credentials keeps checkAndLogin from logging in again.
     */
    public void logout()
    {
        mClientId = null;
        mClientPsw = null;
        UCSService.uninit();
    }

    /** 是否已经登录 **/
    public boolean isLogin()
    {
        return UCSService.isConnected();
    }

    public String getSaveClientId()
    {
        return FreeCallManager.getInstance().getClientId();
    }

    public String getSaveClientPsw()
    {
        return FreeCallManager.getInstance().getClientPassword();
    }

    @Override
    public void onConnectionSuccessful()
    {
        mLoginStatus = 0;
        if (mLoginEnd != null)
            mLoginEnd.onLoginSuccess();
    }

    @Override
    public void onConnectionFailed(final UcsReason reason)
    {
        fetchError(reason.getReason());

        if (mLoginEnd != null)
            mLoginEnd.onLoginFailed(reason.getReason());
    }

    /**
     * The parameter shares the field's name, so this.mLoginStatus is the field. For example,
     * 300002 stores 2, 300005 stores 3 and 300006 is stored as is.
     */
    private void fetchError(int mLoginStatus)
    {
        if (mLoginStatus == 300501 || mLoginStatus == 300502
                || mLoginStatus == 300503 || mLoginStatus == 300504
                || mLoginStatus == 300001 || mLoginStatus == 300002
                || mLoginStatus == 300003 || mLoginStatus == 300004)
            this.mLoginStatus = 2; //UCS服务无法使用
        else if (mLoginStatus == 300009 || mLoginStatus == 300005)
            this.mLoginStatus = 3; //UCS服务连接中
        else
            this.mLoginStatus = mLoginStatus;

    }

    @Override
    public void onNetworkChanged(NetworkState p_event)
    {
        checkAndLogin();
    }

    /**
     * Only a caller holding the current listener can reset; any other listener leaves the login
     * state as it is.
     */
    public void reset(LoginListener listener)
    {
        if (mLoginEnd == listener)
        {
            mLoginEnd = null;
            mClientId = null;
            mClientPsw = null;
        }
    }
}
