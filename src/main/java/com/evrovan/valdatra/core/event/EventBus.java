package com.evrovan.valdatra.core.event;

import android.content.Intent;

import com.evrovan.valdatra.core.broadcast.Broadcaster;

/** The in-app broadcast bus under the name the mark screens use: post is Broadcaster.send. */
public interface EventBus extends Broadcaster {

	default boolean post(Intent intent) {
		return send(intent);
	}
}
