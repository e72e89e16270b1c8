package com.libs.fragment;

/** The host of a TutorialFragment: carries on once the tutorial is over. */
public interface ITutorialListener {
	void execAfterDemo();
}
