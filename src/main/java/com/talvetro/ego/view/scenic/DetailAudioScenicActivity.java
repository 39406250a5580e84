/*
 * An empty activity that inherits everything from BaseScenicActivity unchanged.
 */
package com.talvetro.ego.view.scenic;

public class DetailAudioScenicActivity extends BaseScenicActivity {

}
