/*
 * Eight constants whose ordinals follow declaration order, from A at 0 to XH at 7.
 */
package com.myapp.downloader.bean;

public enum Rank {
	A, B, C, D, S, SH, X, XH
}
