/*
 * Pulls two sets of remote values, commands and switches, into a KeyValueStore and serves them
 * back through lookup. Each set has a ConfigLoader built from a Callable and the period and key of
 * its LocationProvider, and every network change asks both loaders to start their task. The
 * command task writes each requested key under its own name, while the switch task writes under a
 * swx_ prefix. Readers must therefore add that prefix when looking up a switch.
 */
package com.evrovan.valdatra.framework.o;

import com.evrovan.valdatra.core.http.HttpClient2;
import com.evrovan.valdatra.core.http.NetworkChangeListener;
import com.evrovan.valdatra.core.http.NetworkState;
import com.evrovan.valdatra.core.storage.KeyValueStore;
import com.evrovan.valdatra.core.locator.ServiceLocator;
import com.evrovan.valdatra.core.util.JsonUtils;
import com.evrovan.valdatra.framework.network.RequestBuilder;
import com.evrovan.valdatra.framework.refresh.ConfigLoader;
import com.evrovan.valdatra.framework.location.LocationProvider;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class RemoteConfig implements NetworkChangeListener, ValueLookup {

    private ConfigLoader switchLoader;
    private ConfigLoader commandLoader;

    private LocationProvider commandSettings;
    private LocationProvider switchSettings;

    private List<String> commandKeys;
    private List<String> switchKeys;
    private KeyValueStore store;

    public RemoteConfig(LocationProvider commandSettings, LocationProvider switchSettings,
                        List<String> commandKeys, List<String> switchKeys, KeyValueStore store) {
        this.commandKeys = commandKeys;
        this.switchKeys = switchKeys;
        this.store = store;

        this.commandSettings = commandSettings;
        this.switchSettings = switchSettings;
        this.commandLoader = new ConfigLoader(new RemoteCommandTask(), commandSettings.getPeriod(), commandSettings.getKey());
        this.switchLoader = new ConfigLoader(new SwitchTask(), switchSettings.getPeriod(), switchSettings.getKey());
    }

    @Override
    public String lookup(String key, String defaultValue) {
        return store.getString(key, defaultValue);
    }

    @Override
    public void onNetworkChanged(NetworkState state) {
        // Both loaders receive the same state in turn, commands first.
        commandLoader.startTask(state);
        switchLoader.startTask(state);
    }

    private class RemoteCommandTask implements Callable {
        @Override
        public Object call() throws Exception {
            return fetchCommands();
        }

        /**
         * Unlike the switch task, exceptions from the request propagate out of call; true is
         * returned once the response has been handled.
         */
        public Boolean fetchCommands() throws Exception {

            final String REMOTE_COMMAND_KEY = "remote_command";
            Map<String, String> commands = null;
            StringBuilder commandNameBuilder = new StringBuilder();

            // Joins the non-empty keys with commas, so keys a, empty and b become the parameter
            // value a,b.
            for (String command : commandKeys) {
                if (!"".equalsIgnoreCase(command)) {
                    commandNameBuilder.append(String.format("%s%s", commandNameBuilder.length() == 0 ? "" : ",", command));
                }
            }

            final RequestBuilder requestBuilder = new RequestBuilder(commandSettings.getUrl());
            requestBuilder.appendParam(REMOTE_COMMAND_KEY, commandNameBuilder.toString());
            JSONObject json = ServiceLocator.getInstance().get(HttpClient2.class).getJson(requestBuilder.build());
            String status = JsonUtils.getString(json, "status", "");
            // Stored values change only when status is ok; otherwise commands stays null and the
            // store keeps its earlier values.
            if ("ok".equalsIgnoreCase(status)) {
                commands = JsonUtils.toMap(JsonUtils.getJsonObject(json, "data", null));
            }

            // Every configured key is either overwritten with the server's value or removed, so a
            // key the server omits no longer keeps an old value.
            if(commands != null) {
                for (String command : commandKeys) {
                    if(commands.containsKey(command)) {
                        store.putString(command, commands.get(command));
                    } else {
                        store.remove(command);
                    }
                }
            }

            return true;
        }
    }

    private class SwitchTask implements Callable {
        @Override
        public Object call() throws Exception {
            return fetchSwitches();
        }

        public Boolean fetchSwitches() throws Exception {
            try {
                final String REMOTE_SWITCH_KEY = "keyswitch";
                Map<String, String> switches;
                StringBuilder switchNameBuilder = new StringBuilder();

                for (String command : switchKeys) {
                    if (!"".equalsIgnoreCase(command)) {
                        switchNameBuilder.append(String.format("%s%s", switchNameBuilder.length() == 0 ? "" : ",", command));
                    }
                }

                final RequestBuilder requestBuilder = new RequestBuilder(switchSettings.getUrl());
                requestBuilder.appendParam(REMOTE_SWITCH_KEY, switchNameBuilder.toString());
                final JSONObject json = ServiceLocator.getInstance().get(HttpClient2.class).getJson(requestBuilder.build());
                // Switches come from the res object, and unlike commands, no status field is
                // checked.
                JSONObject params = JsonUtils.getJsonObject(json, "res", null);
                switches = JsonUtils.toMap(params);

                if(switches != null) {
                    for (String command : switchKeys) {
                        // Stored under swx_ plus the switch name, e.g. dark becomes swx_dark,
                        // which keeps switches apart from command keys in the same store.
                        String key = "swx_" + command;
                        if (switches.containsKey(command)) {
                            store.putString(key, switches.get(command));
                        } else {
                            store.remove(key);
                        }
                    }
                }

                return true;

            } catch (Exception e) {
                // Any failure, including one from the HTTP call or the JSON mapping, is printed
                // and reported as false instead of propagating.
                e.printStackTrace();
            }

            return false;
        }
    }

}
