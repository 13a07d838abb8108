/*
 * Callback through which a view receives a list of Classify items to display.
 */
package com.pelsara.jyeducation8.view;

import com.pelsara.jyeducation8.bean.Classify;

import java.util.List;

public interface IClassifyView {
	void showClassify(List<Classify> classifyList);
}
