package com.evrovan.valdatra.app.search.new_main.service.joke.entity;

import com.evrovan.valdatra.framework.acts.ActBase;

public class JokeItem extends ActBase {
	public String content;
}
