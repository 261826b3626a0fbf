/*
 * Supplies path-to-activity-class-name pairs that TRouter.register merges.
 */
package com.lormetec.apt.router;

import java.util.HashMap;

public interface IRouter {
    HashMap<String, String> getUrlPageMap();
}
