/*
 * Binds to PushService and shares the resulting IConfigRetriever binder per package name through
 * MutableLiveData, so callers can observe it once the connection arrives. getConfigRetriever
 * counts each caller and starts a bind when neither a binder nor a pending connection exists.
 * PushServiceConnection stores the binder and posts it, and a delayed handler message posts
 * whatever is stored after 3000 ms so observers are not left waiting. releaseConfigRetriever
 * lowers the count and, when forced, unbinds once no references remain, the package is not held
 * and the service reports it is not connected. Connection loss clears the binder, LiveData and
 * connection entries so the next request binds afresh.
 */
package com.evrovan.udp.push.ipc;

import android.arch.lifecycle.LiveData;
import android.arch.lifecycle.MutableLiveData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;

import com.evrovan.udp.push.IConfigRetriever;
import com.evrovan.udp.push.PushService;
import com.evrovan.udp.push.util.LogUtil;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class IPCManager {

    // 绑定超时间定义
    private static final int BIND_TIMEOUT = 3000;

    // Handler的Msg定义
    private static String TAG = IPCManager.class.getSimpleName();
    /**
     * msg.obj carries the package name; this message is sent BIND_TIMEOUT (3000 ms) after each
     * accepted bind request and is never cancelled.
     */
    private static final int MSG_BIND_TIMEOUT = 0xe01;
    private static final int MSG_GET_RETRIEVER = 0xe02;
    private static final int MSG_RELEASE_RETRIEVER = 0xe03;


    // 全局单例模式
    private static IPCManager INSTANCE = null;
    /**
     * Double-checked locking; only the first caller's context is used, and later calls get the
     * same instance whatever they pass.
     */
    public static IPCManager getInstance(Context context) {
        if (INSTANCE == null) {
            synchronized (IPCManager.class) {
                if (INSTANCE == null) {
                    INSTANCE = new IPCManager(context);
                }
            }
        }

        return INSTANCE;
    }

    Context mContext;
    private IPCManager(Context context) {
        if (context != null) {
            // The application context is kept and used for every bind and unbind, whatever context
            // later methods receive.
            mContext = context.getApplicationContext();
        } else {
            mContext = null;
        }
        configRetrievers = new HashMap<>();
        connections = new HashMap<>();
    }

    /**
     * Binder per package, filled only by onServiceConnected; a present entry stops
     * initServiceConnection from binding again.
     */
    private Map<String, IConfigRetriever> configRetrievers = new HashMap<>();
    /**
     * Connection per package whose bind was accepted; releaseConfigRetriever needs it to unbind,
     * and getConfigRetriever skips binding while one is pending.
     */
    private Map<String, PushServiceConnection> connections = new HashMap<>();
    /**
     * LiveData shared by all callers for a package; once an entry is removed, the next
     * getConfigRetriever creates a fresh one.
     */
    private Map<String, MutableLiveData<IConfigRetriever>> liveDataMap = new HashMap<>();
    /**
     * Outstanding getConfigRetriever calls per package, lowered by releaseConfigRetriever and kept
     * at zero or above.
     */
    private Map<String, Integer> refCount = new HashMap<>();

    /**
     * Packages pinned by holdConfigRetriver; while pinned, releaseConfigRetriever never unbinds
     * them.
     */
    private Set<String> holding = new HashSet<>();

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // After 3000 ms the stored binder is posted whether or not it arrived, so
                // observers of a slow or failed bind receive null instead of waiting; a binder
                // that already connected is simply posted again. Nothing happens if the LiveData
                // was removed meanwhile.
                case MSG_BIND_TIMEOUT: {
                    String packageName = (String) msg.obj;
                    MutableLiveData<IConfigRetriever> liveData = liveDataMap.get(packageName);
                    if (liveData != null) {
                        IConfigRetriever configRetriever = configRetrievers.get(packageName);
                        if (configRetriever == null) {
                            LogUtil.log4Console(TAG, "Bind timeout: " + packageName);
                        }
                        liveData.postValue(configRetriever);
                    }
                    break;
                }
                default:

                    break;
            }
            super.handleMessage(msg);
        };
    };
    /**
     * Does nothing once a binder is stored. Otherwise any earlier connection for the package is
     * unbound with errors ignored, and PushService is bound with the IConfigRetriever action; the
     * package name comes from the argument, but binding goes through the stored application
     * context.
     */
    public void initServiceConnection(Context context) {
        if (configRetrievers.get(context.getPackageName()) == null) {
            PushServiceConnection pushServiceConnection = connections.get(context.getPackageName());
            if (pushServiceConnection != null) {
                try {
                    mContext.unbindService(pushServiceConnection);
                } catch (Exception ignore) {

                }
            }
            pushServiceConnection = new PushServiceConnection();
            Intent intent = new Intent(context, PushService.class);
            intent.setAction(IConfigRetriever.class.getName());
            try {
                // A false result and an exception are handled alike: waiting observers get null
                // and the LiveData is dropped, and since no connection was stored, the next
                // getConfigRetriever binds again.
                if (!mContext.bindService(intent, pushServiceConnection, Context.BIND_AUTO_CREATE)) {
                    LogUtil.log4Console(TAG, "Failed Bind to : " + context.getPackageName());

                    MutableLiveData<IConfigRetriever> liveData = liveDataMap.get(context.getPackageName());
                    if (liveData != null) {
                        liveData.postValue(null);
                        liveDataMap.remove(context.getPackageName());
                    }

                } else {
                    LogUtil.log4Console(TAG, "Requested Bind to : " + context.getPackageName());

                    connections.put(context.getPackageName(), pushServiceConnection);

                    mHandler.sendMessageDelayed(mHandler.obtainMessage(MSG_BIND_TIMEOUT, context.getPackageName()), BIND_TIMEOUT);
                }
            } catch (Exception ex) {
                LogUtil.log4Console(TAG, "Failed Bind to : " + context.getPackageName());

                MutableLiveData<IConfigRetriever> liveData = liveDataMap.get(context.getPackageName());
                if (liveData != null) {
                    liveData.postValue(null);
                    liveDataMap.remove(context.getPackageName());
                }
            }
        }
    }

    public IConfigRetriever getConfigRetriverDirectly(String packageName) {
        return configRetrievers.get(packageName);
    }

    /**
     * Example: the first call for a package sets refCount to 1, creates the LiveData and starts a
     * bind; a second call before the connection arrives sets it to 2 and returns the same LiveData
     * without binding again. Each call is matched by one releaseConfigRetriever to bring the count
     * back down.
     */
    public synchronized LiveData<IConfigRetriever> getConfigRetriever(Context context) {

        if (refCount.get(context.getPackageName()) == null) {
            refCount.put(context.getPackageName(), 1);
        } else {
            refCount.put(context.getPackageName(), refCount.get(context.getPackageName()) + 1);
        }
        LogUtil.log4Console(TAG, "start get ConfigRetriver : " + context.getPackageName() + ", refCount: " + String.valueOf(refCount.get(context.getPackageName())));

        MutableLiveData<IConfigRetriever> liveData;
        if (liveDataMap.get(context.getPackageName()) == null) {
            LogUtil.log4Console(TAG, "Create New LiveData : " + context.getPackageName());

            liveData = new MutableLiveData<>();
            liveDataMap.put(context.getPackageName(), liveData);

            if (configRetrievers.get(context.getPackageName()) != null) {
                LogUtil.log4Console(TAG, "Retriver Exists! : " + context.getPackageName());

                liveData.postValue(configRetrievers.get(context.getPackageName()));
            } else {
                // A pending connection will post into this new LiveData when it connects, so no
                // second bind is started.
                if (connections.get(context.getPackageName()) == null) {
                    LogUtil.log4Console(TAG, "Start Connect to Target! : " + context.getPackageName());

                    initServiceConnection(context);
                }
            }
        } else {
            LogUtil.log4Console(TAG, "LiveData Exists!");

            liveData = liveDataMap.get(context.getPackageName());
            if (liveData.getValue() != null) {
                LogUtil.log4Console(TAG, "LiveData Has Value!");

                // Re-posting the current value makes every active observer receive it again.
                liveData.postValue(liveData.getValue());
            }
        }

        return liveData;
    }

    public synchronized void holdConfigRetriver(String packageName) {
        holding.add(packageName);
    }

    public synchronized void unHoldConfigRetriver(String packageName) {
        holding.remove(packageName);
    }

    /**
     * Example: with refCount 2 a release stores 1 and leaves the binding. At 1 it stores 0, and
     * with force set, the package not held and the service reporting is_connected false, it
     * unbinds and drops the binder, connection and LiveData. A package with no count behaves like
     * zero.
     */
    public synchronized void releaseConfigRetriever(String packageName, IConfigRetriever configRetriever, boolean force) {
        Integer refCnt = refCount.get(packageName);
        if (refCnt != null) {
            if (refCnt > 0) {
                refCnt--;
            }
        }
        LogUtil.log4Console(TAG, "Decrease refCount for " + packageName + ": " + refCnt);

        if ((refCnt == null || refCnt == 0) && force) {

            if (!holding.contains(packageName)) {
                // A null binder counts as disconnected, and a RemoteException while asking leaves
                // logoff true.
                boolean logoff = configRetriever == null;
                if (configRetriever != null) {
                    // 查询失败时也释放绑定
                    logoff = true;
                    try {
                        logoff = !configRetriever.getConfigBoolean1("push_service_setting", "is_connected", false);
                    } catch (RemoteException ignore) {
                    }
                }

                if (logoff) {
                    ServiceConnection connection = connections.get(packageName);
                    // refCount is not cleared here; the decremented value is written back below on
                    // every path.
                    if (connection != null) {
                        mContext.unbindService(connection);
                        connections.remove(packageName);
                        configRetrievers.remove(packageName);
                        liveDataMap.remove(packageName);
                        LogUtil.log4Console(TAG, "Release bind to : " + packageName);
                    }
                }
            }
        }

        if (refCnt != null) {
            refCount.put(packageName, refCnt);
        }
    }


    /**
     * One instance per bind request. The component's package equals the key used when binding,
     * because the Intent was built from that same context and PushService.class.
     */
    class PushServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtil.log4Console(TAG, "Succeeded Connect to Target: " + componentName.getPackageName());


            IConfigRetriever configRetriever = IConfigRetriever.Stub.asInterface(iBinder);
            configRetrievers.put(componentName.getPackageName(), configRetriever);

            MutableLiveData<IConfigRetriever> liveData = liveDataMap.get(componentName.getPackageName());
            if (liveData != null) {
                liveData.postValue(configRetriever);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtil.log4Console(TAG, "Disconnected to Target!" + componentName.getPackageName());

            // Dropping all three entries means the next getConfigRetriever builds a new LiveData
            // and binds again.
            clear(componentName);
        }

        @Override
        public void onBindingDied(ComponentName componentName) {
            LogUtil.log4Console(TAG, "Bind Died!" + componentName.getPackageName());

            clear(componentName);
        }

        @Override
        public void onNullBinding(ComponentName componentName) {
            LogUtil.log4Console(TAG, "Null Binding!" + componentName.getPackageName());

            MutableLiveData<IConfigRetriever> liveData = liveDataMap.get(componentName.getPackageName());
            if (liveData != null) {
                liveData.setValue(null);
            }

            clear(componentName);
        }

        /**
         * refCount and holding are left as they are, so counts carry over to the next binding.
         */
        private void clear(ComponentName componentName) {
            configRetrievers.remove(componentName.getPackageName());
            liveDataMap.remove(componentName.getPackageName());
            connections.remove(componentName.getPackageName());
        }
    }
}
