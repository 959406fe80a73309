/*
 * Wraps one list of PatientManageItem records; it stays null until assigned.
 */
package com.zalvilix.doctor.data.net;

import java.util.ArrayList;

/**
 * @ClassName PatientManageMain
 */
public class PatientManageMain {
	public ArrayList<PatientManageItem> dataList;

}
