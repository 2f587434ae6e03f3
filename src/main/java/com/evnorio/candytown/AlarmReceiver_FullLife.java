package com.evnorio.candytown;

/**
 * 继承AlarmReceiver 生成一个ComponentName
 */
public class AlarmReceiver_FullLife extends AlarmReceiver {

}
