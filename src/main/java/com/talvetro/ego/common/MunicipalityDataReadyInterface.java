/*
 * Callback to receive the ScenicData list once the municipality data is ready.
 */
package com.talvetro.ego.common;

import com.talvetro.ego.model.ScenicData;

import java.util.List;

/**
 * 直辖市数据准备好的标识
 */
public interface MunicipalityDataReadyInterface {

	public void nofifyWhenMunicipalityDataReady( List<ScenicData> municipalityzones2 );
}
