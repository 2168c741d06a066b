package com.cytania.reader.ps6.obj;

public class ObjectBasedEffectsLayer {

	/*
	 * signature : String : 8BIM
	 * 
	 * objEffKey : String : 'lrFX' or 'lfx2'
	 * 
	 * lfx2
	 * 
	 * effectsSize : int
	 * 
	 * version : int : 0
	 * 
	 * scale : float : 1.0
	 * 
	 * keywordGlobalLightingAngle : String : 'gagl'
	 * 
	 * effectKey : String :
	 * 
	 * effectSize : int
	 * 
	 * effectVersion : int : maybe 3 or 4
	 * 
	 * effLocalLightingAngle : float
	 * 
	 * effectsEnabledMask : int // only if effectVersion == 4
	 * 
	 * if(effectVersion==3)
	 * 
	 * flags : byte
	 * 
	 * blurEffectsSize : int
	 * 
	 * blurEffectsVersion : int
	 * 
	 * blurEffectsState : byte
	 * 
	 * blurEffectsOpacity : int
	 * 
	 *  
	 */

}
