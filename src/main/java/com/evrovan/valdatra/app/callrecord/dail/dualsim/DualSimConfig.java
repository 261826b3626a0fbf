/*
 * Singleton over the app's key-value store that persists two SIM display names, two custom names
 * and a chosen SIM index, each setter writing its key directly.
 */
package com.evrovan.valdatra.app.callrecord.dail.dualsim;

import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.locator.ServiceLocator;

// 记录双卡的名称及选择的卡序号
public class DualSimConfig {

    /**
     * Created lazily inside the synchronized getInstance, so all callers share one instance.
     */
    private static DualSimConfig instance = null;

    private final KeyValueStore preferences;

    private final String sim1NameKey = "dual_sim1_name";
    private final String sim2NameKey = "dual_sim2_name";

    private final String diy1NameKey = "dual_diy1_name";
    private final String diy2NameKey = "dual_diy2_name";

    private final String chooseIndexKey = "dual_sim_choose_index";

    /**
     * Returned by the getters until a name has been stored.
     */
    private final String defaultSim1Name = "主卡";
    private final String defaultSim2Name = "副卡";

    private DualSimConfig() {
        // A KeyValueStore must be registered with ServiceLocator before the first getInstance
        // call.
        preferences = ServiceLocator.getInstance().get(KeyValueStore.class);
    }

    public static synchronized DualSimConfig getInstance() {
        if (instance == null) {
            instance = new DualSimConfig();
        }
        return instance;
    }

    public void setSim1Name(String name) {
        preferences.putString(sim1NameKey, name);
    }

    public String getSim1Name() { return preferences.getString(sim1NameKey, defaultSim1Name); }

    public void setSim2Name(String name) { preferences.putString(sim2NameKey, name); }

    public String getSim2Name() { return preferences.getString(sim2NameKey, defaultSim2Name); }

    public void setDiy1Name(String name) { preferences.putString(diy1NameKey, name); }

    /**
     * Custom names default to empty text, not null.
     */
    public String getDiy1Name() { return preferences.getString(diy1NameKey, ""); }

    public void setDiy2Name(String name) { preferences.putString(diy2NameKey, name); }

    public String getDiy2Name() { return preferences.getString(diy2NameKey, ""); }

    public void setChooseIndex(int index) { preferences.putInt(chooseIndexKey, index);}

    /**
     * Index 0 is returned until one is stored.
     */
    public int getChooseIndex() { return preferences.getInt(chooseIndexKey, 0); }

}
