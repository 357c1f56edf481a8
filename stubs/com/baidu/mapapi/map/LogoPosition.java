/*
 * Stand-in for the Baidu map SDK's logo corner (com.baidu.mapapi.map.LogoPosition), with the
 * SDK's own spelling.
 */
package com.baidu.mapapi.map;

public enum LogoPosition {
	logoPostionleftBottom
}
