/*
 * Holds two mutable TelNode lists, primary and secondary, both starting empty.
 */
package com.dramelix.ui;

import com.dramelix.bean.TelNode;

import java.util.ArrayList;

class TelNodeLists {
	ArrayList<TelNode> primaryNodes = new ArrayList<TelNode>();
	ArrayList<TelNode> secondaryNodes = new ArrayList<TelNode>();
}
