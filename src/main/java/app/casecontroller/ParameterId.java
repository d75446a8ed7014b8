/*
 * Names fixed controller parameters and pairs each with a constant long register code, the same
 * long type as the parameter IDs carried by read requests and looked up in the controller
 * definition file.
 */
package app.casecontroller;

public enum ParameterId {
	THERMOSTAT_AIR_TEMP                         (0x00101320L),
	NIGHT_CONDITION                             (0x00100060L),
	COOLING_STATE                               (0x00101d49L),
	MC_DEFROST_STATE                            (0x00102004L),
	FAN                                         (0x00101610L),
	HUMIDITY                                    (0x0010166bL),
	ACTUAL_CUT_IN_TEMP                          (0x00101323L),
	ACTUAL_CUT_OUT_TEMP                         (0x00101324L),
	NO_OF_ALARMS                                (0x00101bdaL),
	CURRENT_TIME                                (0x00100037L),
	DAYLIGHT_SAVING                             (0x00102006L),
	CONTROLLER_MODEL                            (0x00100001L),
	CODE_NO                                     (0x00100002L),
	SOFTWARE_VERSION                            (0x00100005L),
	MAIN_SWITCH                                 (0x0010000aL),
	CASE_CLEANING                               (0x00101699L),
	CUT_OUT                                     (0x0010133bL),
	START_DEFROST                               (0x0010188cL),
	STOP_DEFROST                               	(0x001018ceL),
	DEFROST_TIME                                (0x001013e8L),
	RESET_ALL_ALARMS                            (0x0010187cL),
	MUTE_ALARM                                  (0x00102003L),
	RESTORE_MODE                                (0x00101fffL);

    /**
     * Set once by the constructor; every code here lies between 0x00100001 (CONTROLLER_MODEL) and
     * 0x00102006 (DAYLIGHT_SAVING), all sharing the 0x0010 upper half.
     */
    public final long registerCode;
	private ParameterId(long identifier){
		this.registerCode = identifier;
	}
}
