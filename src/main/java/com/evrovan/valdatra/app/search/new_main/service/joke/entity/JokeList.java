package com.evrovan.valdatra.app.search.new_main.service.joke.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

/**
 * The jokes of the home page's joke card, filled from the joke data by JsonMapper.
 */
public class JokeList extends ActBase {
	/**
	 * list may be null or empty when nothing was parsed into it.
	 */
	public JokeItem[] list;
}
