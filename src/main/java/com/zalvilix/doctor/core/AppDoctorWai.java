/*
 * Declares an empty public class AppDoctorWai that has no members.
 */
package com.zalvilix.doctor.core;

public class AppDoctorWai

{

}
