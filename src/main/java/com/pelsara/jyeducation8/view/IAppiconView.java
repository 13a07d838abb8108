/*
 * Callback through which a view receives a list of Appicon items to display.
 */
package com.pelsara.jyeducation8.view;

import com.pelsara.jyeducation8.bean.Appicon;

import java.util.List;

public interface IAppiconView {
	void showAppicons(List<Appicon> appicons);
}
