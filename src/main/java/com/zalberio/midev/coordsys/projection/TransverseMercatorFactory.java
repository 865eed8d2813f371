/*
 * Builds Transverse Mercator projections and converts between geographic longitude/latitude in
 * degrees and projected x/y that include false easting and northing. The factory holds one
 * Modification, chosen at construction, and passes it to each new TransverseMercator together with
 * the caller's parameters and a CodeSet built from its two codes. That class computes its
 * ellipsoid-dependent constants once, in calcInternals during construction, and fromLongLat and
 * toLongLat only read them. The Finnish and extended variants have their own branches in both
 * directions. The plain variant and the three Danish variants share the series branch; the Danish
 * ones also clip the result and apply a two-variable polynomial after the forward result and
 * before the inverse. The static helpers at the end serve only the extended branch.
 */
package com.zalberio.midev.coordsys.projection;

import com.zalberio.midev.coordsys.CodeSet;
import com.zalberio.midev.coordsys.util.CoordSysUtilities;
import com.zalberio.midev.geometry.DirectPosition;
import com.zalberio.midev.unit.AngularUnit;
import com.zalberio.midev.unit.LinearUnit;
import com.zalberio.midev.util.Code;
import com.zalberio.midev.util.DoubleRect;
import com.zalberio.midev.util.MathUtil;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Factory for creating Transverse Mercator projections.
 */
public class TransverseMercatorFactory implements IProjectionFactory {

	/**
	 * Parameter types the projection reads, in the order getParamInfo reports them; every caller
	 * gets this same array instance.
	 */
	private static final ProjectionParamType[] PARAM_INFO =
			new ProjectionParamType[]{ProjectionParamType.ORIGIN_LONGITUDE,
			                          ProjectionParamType.ORIGIN_LATITUDE,
			                          ProjectionParamType.SCALE_FACTOR,
			                          ProjectionParamType.FALSE_EASTING,
			                          ProjectionParamType.FALSE_NORTHING};

	/**
	 * Codes this factory recognises, built once in the static block and wrapped unmodifiable so
	 * callers of getSupportedCodes cannot change the shared set.
	 */
	private static final Set<Code> CODE_SET;

	static {
		Set<Code> result = new HashSet<Code>();
		result.add(new Code("epsg", "9807"));
		result.add(new Code("mapinfo", "projection8"));
		CODE_SET = Collections.unmodifiableSet(result);
	}

	/**
	 * Selects the formula set TransverseMercator uses. FINLAND and EXTENDED get their own branches
	 * in both conversions, the three DENMARK values add the polynomial step around the default
	 * series, and NONE uses the default series alone.
	 */
	protected enum Modification {
		NONE,
		DENMARK_S34J,
		DENMARK_S34S,
		DENMARK_S45B,
		FINLAND,
		EXTENDED
	}

	/**
	 * Variant fixed for the factory's lifetime and copied into every projection it creates.
	 */
	private final Modification m_modification;

	/**
	 * Lets a subclass choose the variant; the public no-argument constructor passes NONE.
	 */
	protected TransverseMercatorFactory(Modification modification) {
		m_modification = modification;
	}

	public TransverseMercatorFactory() {
		this(Modification.NONE);
	}

	@Override
	public ProjectionParamType[] getParamInfo() {
		return PARAM_INFO;
	}

	@Override
	public Set<Code> getSupportedCodes() {
		return CODE_SET;
	}

	/**
	 * Each call builds a new projection, so calcInternals recomputes the constants from the given
	 * parameters every time, and a fresh CodeSet is made from the shared code set.
	 */
	@Override
	public Projection createProjection(ProjectionParams projectionParams) {
		return new TransverseMercator(new CodeSet(getSupportedCodes()), projectionParams, m_modification);
	}

	/**
	 * Fields below are derived by calcInternals from the parameters at construction. The
	 * conversion methods read them, and they also read the ellipsoid and units from
	 * getProjectionParams on every call.
	 */
	static class TransverseMercator extends Projection implements Serializable {

		// Clipping bounds of the Danish systems and of the corresponding UTM areas
		private static final double S34JYMAX =  500000.0;
		private static final double S34JYMIN = -100000.0;
		private static final double S34JXMAX =  500000.0;
		private static final double S34JXMIN = -100000.0;
		private static final double S34SYMAX =  400000.0;
		private static final double S34SYMIN = -100000.0;
		private static final double S34SXMAX =  400000.0;
		private static final double S34SXMIN = -100000.0;

		/**
		 * The S45B bounds span 200000 units on each axis, from -50000 to 150000, against 600000
		 * units for S34J and 500000 for S34S.
		 */
		private static final double S45BYMAX =  150000.0;
		private static final double S45BYMIN =  -50000.0;

		private static final double S45BXMAX =  150000.0;
		private static final double S45BXMIN =  -50000.0;

		/**
		 * The U-prefixed bounds are easting/northing limits that clip the forward result before
		 * the polynomial maps it to the Danish grid, while the S-prefixed bounds clip Danish input
		 * before the inverse polynomial.
		 */
		private static final double U32JNMAX = 6500000.0;
		private static final double U32JNMIN = 5900000.0;
		private static final double U32JEMAX =  900000.0;
		private static final double U32JEMIN =  300000.0;

		private static final double U32SNMAX = 6400000.0;
		private static final double U32SNMIN = 5900000.0;
		private static final double U32SEMAX = 1000000.0;
		private static final double U32SEMIN =  400000.0;

		private static final double U33BNMAX = 6200000.0;
		private static final double U33BNMIN = 6000000.0;
		private static final double U33BEMAX =  600000.0;
		private static final double U33BEMIN =  400000.0;

		/**
		 * Table read by ConvertDanish. Index 0 is the degree d. The next (d+1)(d+2)/2 entries
		 * build the output y, the entry after them is subtracted from the input y, the next
		 * (d+1)(d+2)/2 entries build the output x, and the last entry is subtracted from the input
		 * x. For d = 11 that is 78 coefficients per axis and 159 entries in all.
		 */
		private static final double[] cForwardS34J = new double[] {
			11.0, 179608.42195, 1.0001331975, -7.0305752009e-11,
			-1.5599420745e-17, 1.5445877248e-20, 4.3890319833e-27, -1.6183338075e-30, -5.5641640524e-37,
			7.3168052174e-41, -5.5681331488e-48, -1.1898800529e-51, 9.3729805349e-58, -0.019983146896,
			-7.1626220918e-10, 8.7005607599e-16, 1.2803413015e-20, -1.4192641776e-25, -1.8600522253e-30,
			1.9254375816e-35, 9.7422133101e-41, -1.0624197027e-45, -1.8966913523e-51, 1.9980063231e-56,
			-1.7603869211e-12, 2.5245131678e-16, 1.3597334098e-20, -7.5221602147e-26, -2.7274916388e-30,
			1.7704978387e-35, 1.8929469769e-40, -1.004214608e-45, -4.1023552391e-51, 1.8978875611e-56,
			5.7374729469e-16, 2.3204950467e-20, 8.7584452002e-27, -4.8904451142e-30, -1.133722334e-35,
			4.1563308436e-40, 1.5263628169e-46, -1.0101062278e-50, 9.0844218534e-57, -1.7132615557e-21,
			-6.2105384175e-26, -1.6823635928e-30, 1.6338290176e-36, 2.115881538e-40, -1.670239383e-45,
			-7.7415150086e-51, 6.901341003e-56, -2.3212292992e-25, -5.7098757419e-30, 1.5740531826e-35,
			2.6141821121e-40, -1.0605463305e-47, -1.2050013481e-50, 2.8385992577e-56, 7.9684988821e-31,
			2.7211973029e-35, 8.032475531e-41, -3.6485695942e-46, -4.8480161004e-51, 4.0649973635e-56,
			2.7115342914e-35, 7.8845858899e-40, -2.0021883419e-45, -6.1709534864e-51, 3.8404725036e-57,
			-1.0306208435e-40, -4.0856355905e-45, -1.1672995447e-51, 2.7626939792e-56, -1.0278262874e-45,
			-3.7985179164e-50, 6.3788054699e-56, 4.7752796291e-51, 2.2043753586e-55, -4.0961492683e-58,
			6.211357565339E06, 259885.74773, -1.0001338073, 3.9172295418e-10, -3.4230073667e-16, -2.2818377692e-20,
			2.1440199329e-25, 5.0019389048e-30, -4.2830573831e-35, -4.9751246757e-40, 3.7732561187e-45,
			1.8115194532e-50, -1.2659446185e-55, -0.019981958478, 5.210275759e-11, -7.2308108818e-16,
			-1.5870040358e-20, 3.7855942153e-26, 4.7234232696e-30, -1.2547212518e-35, -5.6120363216e-40,
			2.4802558487e-45, 2.4254823739e-50, -1.3399659168e-55, -2.9832623581e-10, 7.9794592713e-16,
			-8.2061470916e-21, -2.1412572954e-25, 2.2549092808e-30, 1.9760544576e-35, -1.9648841365e-40,
			-3.5791956901e-46, 8.3762565587e-51, -4.4779684691e-56, 2.8705133213e-16, -1.0202379712e-20,
			1.0004204096e-25, 1.5892199642e-30, -7.9348236615e-36, -2.4206841313e-40, 7.3271996448e-46,
			1.2265781762e-50, -7.9885986352e-56, -9.4293323888e-21, -6.7854867401e-26, 9.9314808084e-31,
			1.3740841353e-35, -1.9398881618e-40, -5.2827833902e-46, 7.4555864194e-51, 1.6454728774e-56,
			-2.9275805707e-26, 1.6912863842e-30, -1.2123373007e-35, -8.2283656974e-41, 6.7747175215e-46,
			8.9516881385e-52, 2.6709952284e-56, 8.217943199e-31, 1.7941344576e-36, -4.8498850776e-41,
			-1.7705494231e-46, 5.9031266038e-51, -3.5754574387e-56, 1.2785554676e-36, -1.1303931405e-40,
			7.2978424008e-46, 3.4247246166e-51, -3.38637577e-56, -3.5127503061e-41, 6.7692928991e-47,
			5.5353232299e-52, 4.1057957366e-57, 2.0236690107e-47, 2.4864726958e-51, -1.6699135261e-56,
			5.9706206647e-52, -3.8670366463e-57, -1.5348009612e-57, 535887.734971
		};

		/**
		 * Inverse counterpart of cForwardS34J with the same layout, read by ConvertDanish in the
		 * ToUTM direction.
		 */
		private static final double[] cInverseS34J = new double[] {
			11.0, 6.2113575431E06, 0.99946783805, 4.9938687647e-11,
			3.7990966203e-17, -1.5339193581e-20, -7.7323064231e-27, 1.592113066e-30, 9.5529708059e-37,
			-7.1611634315e-41, -1.4830976794e-47, 1.1577689086e-51, -5.7055636656e-58, -0.019969840572,
			-7.1805559621e-10, 8.4045330539e-16, 1.3682436042e-20, -1.3631677906e-25, -1.9747750527e-30,
			1.8282909188e-35, 1.0360374884e-40, -1.0151462821e-45, -2.0151906004e-51, 1.9305008524e-56,
			2.3900420211e-11, -2.6486221183e-16, -1.3109796722e-20, 8.8930037465e-26, 2.636745263e-30,
			-2.0788069675e-35, -1.7881694137e-40, 1.1903122385e-45, 3.8471591094e-51, -2.2681491134e-56,
			5.8496451149e-16, 2.4094520047e-20, 1.2069686697e-26, -4.9977313546e-30, -9.6921660473e-36,
			4.2026524388e-40, 1.3405876318e-46, -1.0131754273e-50, 7.27400189e-57, 7.8465984626e-22,
			3.8634193994e-26, 1.4338062213e-30, 4.363821309e-37, -2.2938670833e-40, 1.6535643482e-45,
			8.026326111e-51, -6.7548306357e-56, -2.3686862535e-25, -5.9285339942e-30, 1.2257380281e-35,
			2.7868104605e-40, -1.3509809193e-46, -1.2352581563e-50, 3.3545921272e-56, -5.7946172707e-31,
			-2.4002504495e-35, 1.2383768529e-41, 1.4988400999e-46, 5.2572256175e-51, -4.3211999874e-56,
			2.8395578205e-35, 8.1206547484e-40, -1.355673804e-45, -7.1034554654e-51, 3.6760430426e-57,
			7.6932686862e-41, 3.9826299606e-45, -5.2280161357e-51, -2.1625606715e-56, -1.1790660973e-45,
			-3.9043014229e-50, 2.1421469282e-56, -3.632880943e-51, -2.2294273001e-55, 6.4954545832e-57,
			179608.367287, 535889.35583, -0.99946722875, 3.9169429886e-10, 3.4406219619e-16, -2.3100209513e-20,
			-2.0980875706e-25, 5.0916401948e-30, 4.2352645285e-35, -5.0814423882e-40, -3.7815509102e-45,
			1.8578734513e-50, 1.2844016085e-55, -0.019968652797, -1.0130504008e-11, -6.6347235578e-16,
			1.38551445e-20, 7.2141514059e-27, -4.0737530727e-30, -5.2561571812e-36, 4.6984096369e-40,
			1.6930479011e-45, -2.0002012019e-50, -1.0245050164e-55, -2.998493237e-10, -8.5765805237e-16,
			-7.6496969563e-21, 2.090910339e-25, 1.8677723038e-30, -2.054658711e-35, -1.3700082509e-40,
			6.7985231879e-46, 5.1001963923e-51, 2.4562931015e-56, 2.6953902564e-16, 1.033509851e-20,
			1.0512237646e-25, -1.4032065963e-30, -8.8653883615e-36, 2.3077430247e-40, 7.5592438487e-46,
			-1.1543418844e-50, -7.1008824555e-56, -8.9014771332e-21, 7.7463136654e-26, 1.0174620943e-30,
			-1.294229525e-35, -1.7285851072e-40, 5.4866318479e-46, 5.7374154072e-51, -3.0826966859e-56,
			-2.763371753e-26, -1.7031103658e-30, -1.2230749083e-35, 6.5347121093e-41, 6.7871460868e-46,
			-5.8126135877e-52, 1.9440416443e-56, 7.5394910385e-31, -2.8282134462e-36, -5.6124165669e-41,
			1.2596878394e-46, 6.0931461255e-51, 4.212326469e-56, 1.2127899226e-36, 1.1389363448e-40,
			7.2153811444e-46, -2.8345320964e-51, -2.7877471524e-56, -3.1312337444e-41, -2.1103067283e-47,
			7.3409941617e-52, -3.6764625883e-57, 1.942449899e-47, -2.5238035439e-51, -1.7142319035e-56,
			5.2147178289e-52, 3.106741796e-57, -1.4447927077e-57, 259884.1271
		};

		/**
		 * Forward table for S34S, with degree 11 and the same layout as cForwardS34J.
		 */
		private static final double[] cForwardS34S = new double[] {
			11.0, 108580.1864, 0.99979577051, -1.7628943162e-11,
			1.0427534895e-15, 1.1752660013e-20, -4.1725951789e-25, -2.0886013352e-30, 5.0159910521e-35,
			8.1544720099e-41, -1.9858454477e-45, 1.0287586664e-51, 1.5240493624e-56, -0.019606882974,
			-4.3334445849e-09, -8.3389760421e-16, 1.0973370628e-20, 4.16797142e-25, -7.6223106762e-30,
			-2.6974169389e-35, 1.0559766833e-39, -7.9105362819e-46, -4.3221579077e-50, 1.7386643471e-55,
			1.2383447417e-11, 2.4562547942e-15, 6.8925282176e-21, -1.7152848763e-24, -7.9695044091e-30,
			3.3130334355e-34, 7.2753870864e-40, -2.6300617494e-44, 1.8761736758e-50, 4.9342284156e-55,
			-1.188331636e-15, 3.0432347639e-20, 8.7215487883e-25, -1.250443026e-29, -1.2227674272e-34,
			2.9081999906e-39, -3.1952240217e-44, -1.4743224736e-49, 1.2568548821e-54, -2.5071180419e-20,
			-5.9524296653e-25, 9.2424060664e-31, 4.9573493239e-34, 2.2448369232e-39, -7.0754967066e-45,
			-5.6354749924e-49, 2.1781478699e-54, 2.2253781457e-26, -6.2890039241e-30, -2.0008683312e-34,
			-1.7020460684e-39, 3.2555843309e-44, 9.8134258366e-49, -2.4483421139e-54, 1.8839740115e-29,
			-2.3538560402e-34, 2.2376842442e-39, -9.7171211402e-44, -1.2247888683e-48, 9.698775351e-54,
			1.7284820253e-34, -1.1091432215e-39, 2.7533441703e-44, 7.8319181256e-49, -1.4799366349e-53,
			-3.0018484236e-39, 6.9348411599e-44, -4.1616647911e-49, 1.3152283302e-53, -3.3804637596e-44,
			1.9935807263e-49, -2.6561161114e-54, 1.4397002066e-49, -4.71713465e-54, 1.7956467135e-54,
			6.143171658806E06, 118032.75921, -0.99979562993, 2.2096993755e-09, -7.0235014619e-16, -2.5468665317e-20,
			2.372138019e-25, 4.7914394273e-30, -2.9235335621e-35, -3.1752558266e-40, 1.4296733762e-45,
			5.6318539715e-51, -2.1372653209e-56, -0.019608396525, 2.693007684e-11, -1.2459885445e-15,
			-5.4286069171e-20, 2.9240791919e-26, 3.9538770772e-29, 2.7013028627e-34, -7.5406070323e-39,
			-5.985674659e-44, 4.5446492893e-49, 3.45222563e-54, -2.1613106297e-09, -1.0284937475e-15,
			-4.752486802e-21, 6.3011943756e-25, -2.1972028767e-29, -5.0003754225e-34, 9.9050910142e-39,
			1.3059721524e-43, -8.7855986019e-49, -9.5972480432e-54, 6.5442913745e-16, -3.5437986694e-21,
			9.6702070364e-25, 2.6540324328e-29, -2.7203478976e-34, -1.3876118299e-38, -6.840507998e-44,
			1.3551063996e-48, 1.2134346241e-53, 3.6698571394e-21, 3.5038598575e-25, 2.5366408419e-30,
			1.7484199561e-34, 6.0455102679e-39, 4.0847580091e-44, -1.1488873067e-48, -1.1846835071e-53,
			-2.0809106978e-25, -1.0226779365e-31, -2.9096633166e-34, -4.6363312354e-39, 5.9140904027e-44,
			1.2923519124e-48, 3.8990462602e-54, -1.7976932688e-30, -3.5615208413e-35, 6.5231103343e-40,
			-3.1233789979e-44, -7.9467366298e-49, -4.5651670959e-54, 2.9008640902e-35, 1.1442713527e-40,
			2.5264390889e-44, 4.3770693863e-49, 2.3499600661e-54, 1.3323328179e-40, 1.492955877e-45,
			-1.1292325082e-49, -1.2081269452e-54, -1.5429064621e-45, -5.2570211474e-51, -2.0928319154e-55,
			-3.8450652804e-52, -1.8046153053e-56, 1.3843491805e-56, 679082.320128
		};

		/**
		 * Inverse table for S34S, used when converting Danish input back to UTM-style coordinates.
		 */
		private static final double[] cInverseS34S = new double[] {
			11.0, 6.1431695373E06, 0.99981973699, -1.0964736421e-10,
			-1.0559048632e-15, -1.1478094008e-20, 4.2172459636e-25, 1.9084615741e-30, -5.0227991843e-35,
			-5.8508147485e-41, 1.9497558465e-45, -1.9030604163e-51, -1.1674992376e-56, -0.019607346629,
			-4.3277818384e-09, -8.4535742476e-16, 1.1669207355e-20, 4.358833449e-25, -7.5235775082e-30,
			-3.2448901159e-35, 1.0341823305e-39, -1.6467088951e-46, -4.3465306092e-50, 1.5800702291e-55,
			1.1590764287e-10, -2.4877495594e-15, -5.8449369708e-21, 1.7495080863e-24, 8.0567279658e-30,
			-3.4119954537e-34, -7.0441405933e-40, 2.5040727605e-44, -1.9753554317e-50, -4.6623953673e-55,
			-1.1284237816e-15, 3.372630941e-20, 8.0048550624e-25, -1.3724675347e-29, -1.3146204233e-34,
			2.8769060513e-39, -3.3903070242e-44, -1.0381481775e-49, 1.1739253553e-54, 2.3954304515e-20,
			5.6451650666e-25, -1.3680967238e-30, -5.0629522861e-34, -2.5787791044e-39, 1.5749534013e-44,
			6.6588168655e-49, -2.6117602308e-54, 8.226676956e-27, -9.2964661316e-30, -1.2939153428e-34,
			-1.4844961079e-39, 4.1637777164e-44, 1.0303914205e-48, -3.2921479391e-54, -1.8613629122e-29,
			2.7083908133e-34, -2.0389539621e-39, 9.4913410692e-44, 1.2105180969e-48, -1.1393091754e-53,
			1.6802827184e-34, -3.8788506077e-40, 7.4546018646e-45, 7.242661059e-49, -1.5499544059e-53,
			3.015195768e-39, -7.7126572795e-44, 3.8393508564e-49, -1.1997717651e-53, -3.2368554928e-44,
			1.4494519184e-49, -7.2998087473e-55, -1.475496532e-49, 5.2320585872e-54, 1.6983633886e-54,
			108578.008582, 679085.21383, -0.99981987793, 2.2067947668e-09, 7.4080643569e-16, -2.7024780096e-20,
			-2.3860242186e-25, 5.9362108595e-30, 2.0903490479e-35, -5.2324223549e-40, 3.2546718002e-46,
			1.7246428336e-50, -7.6058409579e-56, -0.019608860322, 2.2939412486e-10, -1.1975947428e-15,
			5.1738651841e-20, 2.197469046e-26, -3.7854430635e-29, 2.4792584222e-34, 7.09602938e-39,
			-5.3320738562e-44, -4.2095102312e-49, 2.9767318072e-54, -2.1585027913e-09, 9.8525890561e-16,
			-1.7197758382e-21, -6.9990147248e-25, -2.4134130168e-29, 5.4768040973e-34, 1.0114168023e-38,
			-1.3537852094e-43, -8.8213877335e-49, 9.527178641e-54, 6.9534612921e-16, 2.8580028058e-21,
			9.2085175117e-25, -2.8226680106e-29, -1.9847960021e-34, 1.4579803275e-38, -8.4649708831e-44,
			-1.4155222651e-48, 1.3068571653e-53, 3.9667018491e-21, -3.0022877227e-25, 7.615510597e-31,
			-1.6251982395e-34, 7.0189181438e-39, -5.5846585229e-44, -1.2341266183e-48, 1.3669455963e-53,
			-2.2275960734e-25, 5.4974771911e-31, -2.9807621033e-34, 4.9962627827e-39, 5.0563831711e-44,
			-1.3546107308e-48, 5.2970036586e-54, -1.8327143317e-30, 2.0490556946e-35, 9.5949163898e-40,
			3.2682015932e-44, -8.7328117126e-49, 4.8115902425e-54, 3.0563195217e-35, -1.2820482439e-40,
			2.6835215111e-44, -4.8061624868e-49, 2.645800673e-54, 1.3244590931e-40, -1.72165476e-46,
			-1.3967859793e-49, 1.408393111e-54, -1.5999084278e-45, 1.4643697408e-51, -1.2856212972e-55,
			-2.9347838078e-52, 3.9852449357e-57, 1.4360336479e-56, 118029.907698
		};

		/**
		 * Degree-4 table with (4+1)(4+2)/2 = 15 coefficients per axis, so the two subtracted
		 * values sit at indices 16 and 32, giving 33 entries.
		 */
		private static final double[] cForwardS45B = new double[] {
			4.0, 52222.355954, 1.0003999918, -1.9543132669e-10,
			1.9214004196e-15, -1.2249813217e-19, 0.0014741055574, 7.9465429957e-10, -2.5561175816e-14,
			-1.5415582961e-20, 2.2187819566e-10, -2.2425885615e-14, 1.8415412e-18, -1.0926417356e-14,
			6.5851285007e-19, -1.2766025333e-18, 6.10964568068E06, 47875.457674, -1.0004002847, -5.5739930409e-10,
			-3.7954137372e-15, -8.5294692035e-19, 0.0014721003307, 3.703301941e-10, -4.377332458e-15,
			-4.8011997156e-18, 5.7044426679e-10, 9.4892208043e-15, 1.1706710507e-18, 4.2324194994e-15,
			1.6689060255e-18, -1.1260303216e-19, 495134.215516
		};

		/**
		 * Degree-4 inverse table for S45B, laid out like cForwardS45B.
		 */
		private static final double[] cInverseS45B = new double[] {
			4.0, 6.1096456608E06, 0.99959800064, 1.9318586062e-10,
			-1.8870172378e-15, 1.2245658657e-19, 0.0014729233533, 7.9546531725e-10, -2.5580188922e-14,
			-6.8693684196e-21, -2.1962553713e-10, 2.2369816885e-14, -1.8424778852e-18, -1.0881273228e-14,
			6.3729275085e-19, 1.2762267341e-18, 52222.336107, 495134.23016, -0.99959770795, -5.575816853e-10,
			3.7654916286e-15, -8.4235346472e-19, 0.0014709197601, -3.6540821608e-10, -4.380537147e-15,
			4.8008973854e-18, 5.7059554739e-10, -9.4793524523e-15, 1.1370338222e-18, 4.2365300238e-15,
			-1.6695314444e-18, -1.0981554453e-19, 47875.442993
		};

		/**
		 * Copy of the factory's variant; it picks the setup in calcInternals and the branch in
		 * both conversions.
		 */
		private final Modification m_modification;
		/**
		 * Second eccentricity squared, e²/(1−e²), used by both default series branches.
		 */
		private double m_eprime2;
		/**
		 * Origin longitude in radians; the default and Finnish forward paths subtract it and their
		 * inverses add it back.
		 */
		private double m_lambda0;
		/**
		 * Scale factor on the central meridian; a zero parameter is replaced by 1.0 so the
		 * inverse's divisions by it stay finite.
		 */
		private double m_k0;
		/**
		 * Meridian arc length at the origin latitude, subtracted so the default branch gives y = 0
		 * there before the false northing is added.
		 */
		private double m_M0;

		/**
		 * Leading arc-series coefficient: it multiplies latitude in radians in the forward path
		 * and divides the arc length in the inverse to give mu.
		 */
		private double m_MultY;
		/**
		 * Primed coefficients fold the sin 2φ, sin 4φ and sin 6φ arc terms into one nested product
		 * in sin 2φ and cos 2φ; calcInternals derives them.
		 */
		private double m_Aprime;
		private double m_Bprime;
		private double m_Cprime;

		/**
		 * Footpoint-latitude coefficients in the same nested form, with an extra cos³ term.
		 */
		private double m_Aprime2;
        private double m_Bprime2;
        private double m_Cprime2;
        private double m_Dprime2;

        /**
         * Both rects and both tables are set only for the Danish variants and stay null otherwise;
         * every use is guarded by m_bDanish.
         */
        private DoubleRect m_UTMClipRect;
        private DoubleRect m_DanishClipRect;
        private double[] m_pCoeffUTM2Danish;
        private double[] m_pCoeffDanish2UTM;
        private boolean m_bDanish;

        /**
         * Extended-branch state. m_Qn scales normalized northing and easting and already includes
         * the scale factor; m_Zb is the normalized northing offset of the origin latitude.
         */
        private double m_Qn;
        private double m_Zb;
        /**
         * Five-term coefficient arrays filled only for EXTENDED. m_cbg and m_gtu serve the forward
         * path and the origin offset; m_cgb and m_utg serve the inverse.
         */
        private double[] m_cgb = new double[5];
        private double[] m_cbg = new double[5];
        private double[] m_utg = new double[5];
        private double[] m_gtu = new double[5];

		/**
		 * calcInternals runs after the superclass has stored the parameters, because it reads them
		 * back through getProjectionParams.
		 */
		public TransverseMercator(CodeSet codeSet, ProjectionParams projectionParams, Modification modification) {
			super(getDisplayNameWithModification(modification), codeSet, projectionParams);
			m_modification = modification;

			calcInternals();
		}

		/**
		 * Appends a variant label to the base name; switching on a null modification would throw
		 * NullPointerException before any label is chosen.
		 */
		private static String getDisplayNameWithModification(Modification modification) {
			String result = "Transverse Mercator";

			switch (modification) {
			case DENMARK_S34J:
				result += " modified for Danish System 34 Jylland-Fyn";
				break;
			case DENMARK_S34S:
				result += " modified for Danish System 34 Sjaelland";
				break;
			case DENMARK_S45B:
				result += " modified for Danish System 34 / 45 Bornholm";
				break;
			case FINLAND:
				result += " modified for Finnish KKJ";
				break;
			case EXTENDED:
				result += " (Extended)";
				break;
			case NONE:
				break;
			default:
				// do nothing
			}

			return result;
		}

		/**
		 * Derives the constants the conversions need from the ellipsoid, the origin and the scale
		 * factor. The shared series constants are always set; the Danish and extended extras are
		 * set only for their own variants.
		 */
		private void calcInternals() {
			ProjectionParams projectionParams = getProjectionParams();

			//calculate other useful numbers based on passed-in parameters
			m_eprime2 = projectionParams.getEllipsoid().getEccentricitySquared() /
			           (1.0 - projectionParams.getEllipsoid().getEccentricitySquared());

			// Origin longitude and latitude are converted to radians, with clip ranges of ±360 and
			// ±90 passed to convertClip.
			m_lambda0 = CoordSysUtilities.convertClip(projectionParams.getOriginLongitude(),
			                                          AngularUnit.RADIAN,
			                                          -360.0, 360.0);
			double phi0 = CoordSysUtilities.convertClip(projectionParams.getOriginLatitude(),
			                                            AngularUnit.RADIAN,
			                                            -90.0, 90.0);
			// The assignment sits inside the test, so a scale factor of exactly 0.0 falls back to
			// 1.0.
			if ((m_k0 = projectionParams.getScaleFactor()) == 0.0){
				m_k0 = 1.0;
			}

			/* Calculate powers of the eccentricity squared */
			double e4 = projectionParams.getEllipsoid().getEccentricitySquared() *
			            projectionParams.getEllipsoid().getEccentricitySquared();
			double e6 = projectionParams.getEllipsoid().getEccentricitySquared() * e4;

			/* Calculate multiplier for y-coordinate */
			m_MultY = projectionParams.getEllipsoid().getSemiMajorAxis() *
			          (1.0 - projectionParams.getEllipsoid().getEccentricitySquared() / 4.0 -
			           (3.0 * e4) / 64.0 - (5.0 * e6) / 256.0);

			// A, B and C are the sin 2φ, sin 4φ and sin 6φ coefficients of the arc series, already
			// multiplied by the semi-major axis; the same variables are reused below for the
			// footpoint series.
			double A = projectionParams.getEllipsoid().getSemiMajorAxis() * -(3.0 *
			           projectionParams.getEllipsoid().getEccentricitySquared() / 8.0 +
			           (3.0 * e4) / 32.0 +
			           (45.0 * e6) / 1024.0);
			double B = projectionParams.getEllipsoid().getSemiMajorAxis() * ((15.0 * e4) / 256.0 +
			           (45.0 * e6) / 1024.0);
			double C = projectionParams.getEllipsoid().getSemiMajorAxis() * -35.0 * e6 / 3072.0;

			// With sin 4φ = 2 sin 2φ cos 2φ and sin 6φ = sin 2φ (4cos² 2φ − 1), A sin 2φ + B sin
			// 4φ + C sin 6φ becomes sin 2φ [(A − C) + cos 2φ (2B + 4C cos 2φ)], which gives these
			// three values.
			m_Aprime = A - C;
			m_Bprime = 2.0 * B;
			m_Cprime = 4.0 * C;
			// Meridional distance at the origin latitude
			double phi2 = phi0 * 2.0;
			double cosphi2 = Math.cos(phi2);
			// Uses the same nested evaluation fromLongLat uses for M; at phi0 = 0 the sine factor
			// vanishes and m_M0 is 0.
			m_M0 = m_MultY * phi0 + (Math.sin(phi2) * (m_Aprime + cosphi2 * (m_Bprime + cosphi2 * m_Cprime)));

			// Constants for computation of footpoint latitude
			double temp = Math.sqrt(1.0 - projectionParams.getEllipsoid().getEccentricitySquared());
			double  e1, e12, e13, e14, D1;
			// e1 = (1 − √(1 − e²)) / (1 + √(1 − e²)). For a sphere (e² = 0), e1 is 0 and all four
			// footpoint coefficients vanish, so the footpoint latitude equals mu.
			e1 = (1.0 - temp) / (1.0 + temp);
			e12 = e1 * e1;
			e13 = e12 * e1;
			e14 = e12 * e12;
			A = 3.0 * e1 / 2.0 - 27.0 * e13 / 32.0;
			B = 21.0 * e12 / 16.0 - 55.0 * e14 / 32.0;
			C = 151.0 * e13 / 96.0;
			D1 = 1097.0 * e14 / 512.0;
			// Adding D sin 8μ = D sin 2μ (8cos³ 2μ − 4cos 2μ) to the three-term identity gives A −
			// C, 2B − 4D, 4C and 8D as the nested coefficients.
			m_Aprime2 = A - C;
            m_Bprime2 = 2.0 * B - 4.0 * D1;
            m_Cprime2 = 4.0 * C;
            m_Dprime2 = 8.0 * D1;

            // FINLAND and NONE have no case here, so their Danish and extended fields keep default
            // values.
            switch (m_modification) {
            case DENMARK_S34J:
            	m_UTMClipRect = new DoubleRect(U32JEMIN, U32JNMIN,
            								   U32JEMAX, U32JNMAX);
            	m_DanishClipRect = new DoubleRect(S34JXMIN, S34JYMIN,
            									  S34JXMAX, S34JYMAX);
            	m_pCoeffUTM2Danish = cForwardS34J;
            	m_pCoeffDanish2UTM = cInverseS34J;

            	m_bDanish = true;
            	break;
            case DENMARK_S34S:
            	m_UTMClipRect = new DoubleRect(U32SEMIN, U32SNMIN,
            								   U32SEMAX, U32SNMAX);
            	m_DanishClipRect = new DoubleRect(S34SXMIN, S34SYMIN,
            									  S34SXMAX, S34SYMAX);
            	m_pCoeffUTM2Danish = cForwardS34S;
            	m_pCoeffDanish2UTM = cInverseS34S;

            	m_bDanish = true;
            	break;
            case DENMARK_S45B:
            	m_UTMClipRect = new DoubleRect(U33BEMIN, U33BNMIN,
            								   U33BEMAX, U33BNMAX);
            	m_DanishClipRect = new DoubleRect(S45BXMIN, S45BYMIN,
            									  S45BXMAX, S45BYMAX);
            	m_pCoeffUTM2Danish = cForwardS45B;
            	m_pCoeffDanish2UTM = cInverseS45B;

            	m_bDanish = true;
            	break;
            // All extended coefficients are polynomials in n = f/(2 − f), so they depend only on
            // the flattening and, through m_Qn, the scale factor.
            case EXTENDED: {
                    // The origin latitude is read again in degrees and converted by hand here,
                    // without the clipping applied to phi0.
                    double lat0 = projectionParams.getOriginLatitude().getValue(AngularUnit.DEGREE) * Math.PI / 180.0;
                    double f = projectionParams.getEllipsoid().getFlattening();
                    double n, np;
                    // np steps through n, n², n³ and so on, so each higher harmonic's coefficients
                    // start one power of n higher than the previous ones.
                    n = np = f / (2 - f); // third flattening
                    m_cgb[0] = n * (2 + n * (-2 / 3. + n * (-2 + n * (116 / 45. + n * (26 / 45.)))));
                    m_cbg[0] = n * (-2 + n * (2 / 3. + n * (4 / 3. + n * (-82 / 45. + n * (32 / 45.)))));
                    np *= n;
                    m_cgb[1] = np * (7 / 3. + n * (-8 / 5. + n * (-227 / 45. + n * (2704 / 315.))));
                    m_cbg[1] = np * (5 / 3. + n * (-16 / 15. + n * (-13 / 9. + n * (904 / 315.))));
                    np *= n;
                    m_cgb[2] = np * (56 / 15. + n * (-136 / 35. + n * (1262 / 105.)));
                    m_cbg[2] = np * (-26 / 15. + n * (34 / 21. + n * (8 / 5.)));
                    np *= n;
                    m_cgb[3] = np * (4279 / 630. + n * (-46 / 5.));
                    m_cbg[3] = np * (1237 / 630. + n * (-12 / 5.));
                    np *= n;
                    m_cgb[4] = np * (4174 / 315.);
                    m_cbg[4] = np * (-734 / 315.);

                    // np restarts at n² for the normalizing factor and the m_utg/m_gtu series.
                    np = n * n;
                    // m_Qn = k0/(1+n)·(1 + n²/4 + n⁴/64 + n⁶/256); the scale factor is carried
                    // here and is not applied again in this branch.
                    m_Qn = m_k0 / (1 + n) * (1 + np * (1 / 4. + np * (1 / 64. + np / 256.)));
                    m_utg[0] = n * (-.5 + n * (2 / 3. + n * (-37 / 96. + n * (1 / 360. + n * (81 / 512.)))));
                    m_gtu[0] = n * (.5 + n * (-2 / 3. + n * (5 / 16. + n * (41 / 180. + n * (-127 / 288.)))));
                    m_utg[1] = np * (-1 / 48. + n * (-1 / 15. + n * (437 / 1440. + n * (-46 / 105.))));
                    m_gtu[1] = np * (13 / 48. + n * (-3 / 5. + n * (557 / 1440. + n * (281 / 630.))));
                    np *= n;
                    m_utg[2] = np * (-17 / 480. + n * (37 / 840. + n * (209 / 4480.)));
                    m_gtu[2] = np * (61 / 240. + n * (-103 / 140. + n * (15061 / 26880.)));
                    np *= n;
                    m_utg[3] = np * (-4397 / 161280. + n * (11 / 504.));
                    m_gtu[3] = np * (49561 / 161280. + n * (-179 / 168.));
                    np *= n;
                    m_utg[4] = np * (-4583 / 161280.);
                    m_gtu[4] = np * (34729 / 80640.);

                    // Northing offset of the origin latitude
                    double Z = gatg(m_cbg, lat0);
                    // The origin latitude goes through the forward steps at zero longitude. gatg
                    // maps it through m_cbg, and clens adds the real m_gtu series. The negated,
                    // scaled result makes the forward path return y = 0 at lat0 before the false
                    // northing.
                    m_Zb = -m_Qn * (Z + clens(m_gtu, 2 * Z));
                }
                break;
            }
		}

		/** Converts from longitude, latitude to X, Y.
		 * @param source  Source longitude, latitude (X,Y).
		 * @param destination  Destination coordinate (x, y).
		 * @return the destination coordinate (x, y).
		 */
		@Override
		public DirectPosition fromLongLat(DirectPosition source, DirectPosition destination) {
			// Input arrives in degrees and is converted to radians first. Every branch then
			// produces x and y in the projection's linear unit with false easting and northing
			// added, before any Danish step.
			ProjectionParams projectionParams = getProjectionParams();
			double x, y, tmp;

			x = CoordSysUtilities.convertClip(source.getX(),
			                                  AngularUnit.DEGREE,
			                                  AngularUnit.RADIAN,
			                                  -360.0, 360.0);
			y = CoordSysUtilities.convertClip(source.getY(),
			                                  AngularUnit.DEGREE,
			                                  AngularUnit.RADIAN,
			                                  -90.0, 90.0);
			// FINLAND and EXTENDED have their own cases; NONE and the Danish variants fall through
			// to default.
			switch (m_modification) {
            // Finnish branch: latitude becomes isometric latitude Q, then beta and the complex
            // pair (ksi1, eta1). A four-term hyperbolic series then gives the ksi and eta that
            // scale to northing and easting.
            case FINLAND: {
					double n, A_KKJ, n2, n3, n4, Q1, Q2, Q, l, beta, eta1,  ksi1, eta, ksi;
					double h1,h2,h3,h4;
					// Basics constants
					n = projectionParams.getEllipsoid().getFlattening()
					    / (2- projectionParams.getEllipsoid().getFlattening());

					// A_KKJ = a(1 + n²/4 + n⁴/64)/(1 + n), the radius that turns the normalized
					// ksi and eta into lengths in the ellipsoid axis unit.
					A_KKJ = projectionParams.getEllipsoid().getSemiMajorAxis()*
						(1 + n * n / 4 + n * n * n * n / 64) / (1 + n);
					// Complex KKJ calculation
					n2 = n * n;
					n3 = n2 * n;
					n4 = n3 * n;

					// calculate beta
					x -= m_lambda0;
					// Q1 = ln(tan φ + √(tan² φ + 1)) is asinh(tan φ), Q2 is atanh(e sin φ), and Q
					// = Q1 − e·Q2.
					tmp = Math.tan( y );
					Q1 = Math.log(tmp + Math.sqrt(tmp * tmp + 1));
					tmp = projectionParams.getEllipsoid().getEccentricity() * Math.sin( y );
					Q2 = 0.5 * Math.log( (1 + tmp) / (1-tmp));
					Q = Q1 - projectionParams.getEllipsoid().getEccentricity() * Q2;
					l = x;
					// Forward series coefficients h1 to h4, in powers of n; the inverse branch
					// uses a different set.
					h1= n/2 - 2 * n2/3 + 5 * n3/16 + 41 * n4/180;
					h2 = 13 * n2 / 48 - 3 * n3/5 + 557 * n4/1440;
					h3 = 61 * n3/240 - 103 * n4/140;
					h4 = 49561 * n4/161280;
					// beta = atan(sinh Q).
					tmp = (Math.exp(Q) - Math.exp(-Q)) / 2;
					beta = Math.atan(tmp);
					// eta1 = atanh(cos β sin l), where l is the longitude offset from the origin.
					tmp = Math.cos(beta) * Math.sin(l);
					eta1 = 0.5 * Math.log((1 + tmp) / (1 - tmp));
					tmp = 2 / (Math.exp(eta1) + Math.exp(-eta1));
					// tmp is 1/cosh(eta1), so the asin argument is sin β · cosh(eta1). Clipping it
					// to [−1, 1] keeps asin from returning NaN when rounding pushes it just past
					// 1.
					ksi1 = Math.asin( MathUtil.clip( Math.sin( beta ) / tmp, -1, 1 ) );
					// Each term adds h_k sin(2kξ1) cosh(2kη1) for k = 1..4, with cosh and sinh
					// written as halves of exponential sums and differences.
					ksi = ksi1 + (h1 * Math.sin(2 * ksi1) * (Math.exp(2 * eta1) + Math.exp(-2 * eta1))) / 2
					+ (h2 * Math.sin(4 * ksi1) * (Math.exp(4 * eta1) + Math.exp(-4 * eta1))) / 2
					+ (h3 * Math.sin(6 * ksi1) * (Math.exp(6 * eta1) + Math.exp(-6 * eta1))) / 2
					+ (h4 * Math.sin(8 * ksi1) * (Math.exp(8 * eta1) + Math.exp(-8 * eta1))) / 2;
					eta = eta1 + (h1 * Math.cos(2 * ksi1) * (Math.exp(2 * eta1) - Math.exp(-2 * eta1))) / 2
					+ (h2 * Math.cos(4 * ksi1) * (Math.exp(4 * eta1) - Math.exp(-4 * eta1))) / 2
					+ (h3 * Math.cos(6 * ksi1) * (Math.exp(6 * eta1) - Math.exp(-6 * eta1))) / 2
					+ (h4 * Math.cos(8 * ksi1) * (Math.exp(8 * eta1) - Math.exp(-8 * eta1))) / 2;
					// The scale factor is applied after the series, on both axes.
					y = A_KKJ * ksi * m_k0;
					x = A_KKJ * eta * m_k0;

					//Convert to projection linear units.
					x = LinearUnit.convert(
						x,
						projectionParams.getEllipsoid().getAxisUnit(),
						projectionParams.getLinearUnit());
					y = LinearUnit.convert(
						y,
						projectionParams.getEllipsoid().getAxisUnit(),
						projectionParams.getLinearUnit());

					//Add false easting / northing
					x +=  projectionParams.getFalseEasting().getValue(
						projectionParams.getLinearUnit());
					// False offsets are in the projection linear unit, so they are added only
					// after the unit conversion; the other branches follow the same order.
					y +=  projectionParams.getFalseNorthing().getValue(
						projectionParams.getLinearUnit());
				}
				break;
            // Extended branch: longitude is kept strictly within a quarter turn of the origin and
            // latitude is snapped at the poles. The series from calcInternals then map the point
            // to normalized northing Cn and easting Ce.
            case EXTENDED: {
            		double a = projectionParams.getEllipsoid().getSemiMajorAxis();
            		double lon0 = projectionParams.getOriginLongitude().getValue(AngularUnit.DEGREE) * Math.PI / 180.0;

                    // Example with lon0 = 0: x = −2.0 rad lies past −π/2 and becomes −π/2 + 0.01 ≈
                    // −1.5608 rad, so any point 90° or more from the origin meridian is pulled
                    // 0.01 rad inside.
                    double dHalfPi = Math.PI / 2;
                    double dMinLongitude = lon0 - dHalfPi;
                    double dMaxLongitude = lon0 + dHalfPi;
                    
                    // Clip longitude
                    if (x <= dMinLongitude) {
                    	x = dMinLongitude + 0.01;
                    }
                    else if (x >= dMaxLongitude) {
                    	x = dMaxLongitude - 0.01;
                    }

                    // Clip latitude to avoid gross rounding error in transformation.
                	double t = Math.abs(y) - dHalfPi;
                	// A latitude within 1e−12 of ±π/2 is replaced by exactly ±π/2, keeping its
                	// sign.
                	if (Math.abs(t) <= 1.e-12) {
                		y = (y < 0) ? -dHalfPi : dHalfPi;
                	}
		
		
                    x -= lon0;
                    // After lon0 is subtracted, adjlon wraps the difference into [−π, π].
                    x = adjlon(x);
                    double Cn, Ce, sin_Cn, cos_Cn, sin_Ce, cos_Ce;
                    Cn = y;
                    Ce = x;
                    // Latitude passes through the m_cbg series via gatg before the spherical
                    // steps.
                    Cn = gatg(m_cbg, Cn);
                    sin_Cn = Math.sin(Cn);
                    cos_Cn = Math.cos(Cn);
                    sin_Ce = Math.sin(Ce);
                    cos_Ce = Math.cos(Ce);
                    // Rotation on the sphere: Cn becomes the angle along the central meridian and
                    // Ce the angle across it, both computed from sines and cosines with atan2 and
                    // hypot.
                    Cn = Math.atan2(sin_Cn, cos_Ce * cos_Cn);
                    Ce = Math.atan2(sin_Ce * cos_Cn, Math.hypot(sin_Cn, cos_Cn * cos_Ce));
                    // ln tan(π/4 + Ce/2) turns the cross angle into an unbounded value; the
                    // inverse undoes it with 2(atan e^Ce − π/4).
                    Ce = Math.log(Math.tan(Math.PI / 4 + Ce * 0.5));
                    double[] vals = new double[2];
                    // clenS sums m_gtu at the complex argument (2Cn, 2Ce) and returns the real
                    // part; the imaginary part comes back in vals[1] and is added to Ce.
                    Cn += clenS(m_gtu, 2 * Cn, 2 * Ce, vals);
                    Ce += vals[1];
                    // Only normalized eastings within this bound are scaled by m_Qn and the
                    // semi-major axis. A larger value sets x = y = 0, so the output becomes just
                    // the false easting and northing.
                    if (java.lang.Math.abs(Ce) <= 2.623395162778) {
                    	y = (m_Qn * Cn + m_Zb) * a;
                        x = m_Qn * Ce * a;
                    } else {
                    	y = x = 0.0;
                    }

                    //Convert to projection linear units.
                	x = LinearUnit.convert(
                		x,
                		projectionParams.getEllipsoid().getAxisUnit(),
                		projectionParams.getLinearUnit());
                	y = LinearUnit.convert(
                		y,
                		projectionParams.getEllipsoid().getAxisUnit(),
                		projectionParams.getLinearUnit());

                	//Add false easting / northing
                	x +=  projectionParams.getFalseEasting().getValue(
                		projectionParams.getLinearUnit());
                	y +=  projectionParams.getFalseNorthing().getValue(
                		projectionParams.getLinearUnit());
                }
                break;
            // Default branch, shared by NONE and the Danish variants: a power series in A = Δλ cos
            // φ built around the meridian arc length M.
            default: {
                double phi = y;
                double N, T, C, A, M, phi2, cosphi2, cosphi, sinphi, tanphi;
                double T2, C2, A2, A3, A4, A5, A6;

                phi2 = phi * 2.0;
                cosphi2 = Math.cos(phi2);

                // M uses the same nested sin 2φ/cos 2φ form as m_M0, so M − m_M0 is the arc length
                // from the origin latitude.
                M = m_MultY * phi + Math.sin(phi2) * (m_Aprime + cosphi2 * (m_Bprime + cosphi2 * m_Cprime));

                // Only an exactly zero cosine takes the pole path, because the series below needs
                // tan φ. There x is 0 and y is the scaled arc distance.
                if ((cosphi = Math.cos(phi)) == 0)
                    {
                    //If at the pole (e.g., cosphi == 0), tanphi is undefined.
                    x = 0;
                    y = m_k0 * (M - m_M0);
                    }
                else
                    {
                    sinphi = Math.sin(phi);
                    N = projectionParams.getEllipsoid().getSemiMajorAxis() / Math.sqrt(1 -
                        projectionParams.getEllipsoid().getEccentricitySquared() * sinphi * sinphi);

                    tanphi = Math.tan(phi);
                    T = tanphi * tanphi;

                    T2 = T * T;
                    C = m_eprime2 * cosphi * cosphi;
                    C2 = C * C;

                    // A is the longitude offset in radians times cos φ. For Δλ = 0 every term of x
                    // vanishes and y reduces to k0(M − M0).
                    A = (x - m_lambda0) * cosphi;
                    A2 = A * A;
                    A3 = A * A2;
                    A4 = A2 * A2;
                    A5 = A2 * A3;
                    A6 = A3 * A3;

                    // Easting series through A⁵, with C = e′² cos² φ and T = tan² φ.
                    x = m_k0 * N * (A + (1 - T + C) * A3 / 6 +
                        (5 - 18 * T + T2 + 72 * C - 58 * m_eprime2) * A5 / 120.0);

                    // Northing series through A⁶, added to the arc difference.
                    y = m_k0 * (M - m_M0 + N * tanphi * ((A2 / 2 + (5 - T + 9 * C + 4 * C2) * A4 / 24 +
                       (61 - 58 * T + T2 + 600 * C - 330 * m_eprime2) * A6 / 720)));
                    }

                x = LinearUnit.convert(
					x,
					projectionParams.getEllipsoid().getAxisUnit(),
					projectionParams.getLinearUnit());
                y = LinearUnit.convert(
					y,
					projectionParams.getEllipsoid().getAxisUnit(),
					projectionParams.getLinearUnit());

                x += projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit());
                y += projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit());

                // Danish step: the UTM-style result, including false offsets, is clipped to the
                // zone rectangle and mapped by the forward polynomial, and its x is negated.
                if (m_bDanish) {
                	DirectPosition tmp2;
                	tmp2 = clipPointToRect( m_UTMClipRect, x, y );
                	tmp2 = ConvertDanish( tmp2, DanishDirection.ToDanish );
                	// This negation is matched by the one at the start of toLongLat, so both
                	// directions agree on the sign of the Danish x axis.
                	x = - tmp2.getX();
                	y = tmp2.getY();
                }
            }
			}

			// The result is written into the caller's destination, which is also the return value.
			destination.setXY(x, y);

			return destination;
		}

		/** Converts from X, Y to longitude, latitude.
		 * @param source  Source coordinate (x,y).
		 * @param destination  Destination longitude, latitude (X,Y).
		 * @return the destination longitude, latitude (X,Y).
		 */
		@Override
		public DirectPosition toLongLat(DirectPosition source, DirectPosition destination) {
			// Reverses fromLongLat: Danish input is flipped, clipped and mapped to UTM-style
			// coordinates, then false offsets and units are removed. Each branch returns radians,
			// which are converted to degrees at the end.
			ProjectionParams projectionParams = getProjectionParams();
			double x,  y;

			//First make a copy of the source so it can be used by the
			//Danish modifications.
			DirectPosition tmpDP = new DirectPosition(source);

			//For Danish projections, clip the Danish coordinates and convert them to UTM first.
			if (m_bDanish) {
				// flip tmpDP east-west
				tmpDP.setXY(-tmpDP.getX(), tmpDP.getY());
				// Clipping happens after the flip, so the Danish bounds apply to the negated x.
				tmpDP = clipPointToRect(m_DanishClipRect, tmpDP.getX(), tmpDP.getY());

				// ConvertDanish yields UTM-style coordinates that still include the false offsets,
				// which the next step removes.
				tmpDP = ConvertDanish(tmpDP, DanishDirection.ToUTM);
			}

			// Adjust for false easting and northing
			x = tmpDP.getX() -
			    projectionParams.getFalseEasting().getValue(projectionParams.getLinearUnit());
			y = tmpDP.getY() -
			    projectionParams.getFalseNorthing().getValue(projectionParams.getLinearUnit());

			//Convert linear units to axis units.
			x = LinearUnit.convert(x, projectionParams.getLinearUnit(),
								   projectionParams.getEllipsoid().getAxisUnit());
			y = LinearUnit.convert(y, projectionParams.getLinearUnit(),
								   projectionParams.getEllipsoid().getAxisUnit());

			//If y is way off scale (huge by normal Earth measurements, clip it.
			y = MathUtil.clip(y, -1e9, 1e9);

			// Every branch receives x and y in the ellipsoid axis unit, measured from the false
			// origin.
			switch (m_modification) {
            // Finnish inverse: an inverse hyperbolic series strips the forward terms from the
            // normalized ksi and eta. Then beta and l recover the position on the sphere, and an
            // iteration recovers latitude.
            case FINLAND: {
					double n, A_KKJ, n2, n3, n4,  l, ksi, eta, e;
					double h1,h2,h3,h4;
					// Basics constants
					n = projectionParams.getEllipsoid().getFlattening()
					    / (2- projectionParams.getEllipsoid().getFlattening());

					A_KKJ = projectionParams.getEllipsoid().getSemiMajorAxis()*
						(1 + n * n / 4 + n * n * n * n / 64) / (1 + n);
					// Complex KKJ calculation
					e = Math.sqrt(projectionParams.getEllipsoid().getEccentricitySquared());
					n2 = n * n;
					n3 = n2 * n;
					n4 = n3 * n;

					ksi = y / A_KKJ / m_k0;
					eta = x / A_KKJ / m_k0;

					// Inverse series coefficients, which differ from the forward set; the terms
					// are evaluated at ksi and eta and subtracted.
					h1 = n/2 - 2 * n2/3 + 37 * n3/96 - n4 / 360;
					h2 = n2 / 48 + n3/ 45 -437 * n4/1440;
					h3 = 17 * n3 / 480 - 37 * n4/840;
					h4 = 4397 * n4 / 161280;
					double ksi1 = ksi - (h1 * Math.sin(2 * ksi) * (Math.exp(2 * eta) + Math.exp(-2 * eta)))/2
							- (h2 * Math.sin(4 * ksi) * (Math.exp(4 * eta) + Math.exp(-4 * eta)))/2
							- (h3 * Math.sin(6 * ksi) * (Math.exp(6 * eta) + Math.exp(-6 * eta)))/2
							- (h4 * Math.sin(8 * ksi) * (Math.exp(8 * eta) + Math.exp(-8 * eta)))/2;
					double eta1 = eta - (h1 * Math.cos(2 * ksi) * (Math.exp(2 * eta) - Math.exp(-2 * eta)))/2
							- (h2 * Math.cos(4 * ksi) * (Math.exp(4 * eta) - Math.exp(-4 * eta)))/2
							- (h3 * Math.cos(6 * ksi) * (Math.exp(6 * eta) - Math.exp(-6 * eta)))/2
							- (h4 * Math.cos(8 * ksi) * (Math.exp(8 * eta) - Math.exp(-8 * eta)))/2;
					// beta = asin(sin ξ1 / cosh η1) and l = asin(tanh η1 / cos β); both arguments
					// are clipped to [−1, 1] so asin stays defined.
					double beta =  Math.asin(MathUtil.clip(2 / (Math.exp(eta1) + Math.exp(-eta1)) * Math.sin(ksi1), -1, 1 ));
					l =  Math.asin(MathUtil.clip((Math.exp(eta1) - Math.exp(-eta1)) / (Math.exp(eta1) + Math.exp(-eta1)) / Math.cos(beta), -1, 1 )) ;
					// start iteration on Q's
					double tmp = Math.tan(beta);
					double Q1, Q;
					// Q is asinh(tan beta). Q1 starts there and is updated ten times by Q1 = Q +
					// e·atanh(e·tanh Q1), a fixed count with no convergence test.
					Q1 = Math.log(tmp + Math.sqrt(tmp * tmp + 1));
					Q = Q1;
					for (int i = 0; i < 10; i++) {
						tmp = e * ( Math.exp(Q1) - Math.exp(-Q1) ) / ( Math.exp(Q1) + Math.exp(-Q1) );
						Q1 = Q + e * 0.5 * Math.log( ( 1 + tmp )/( 1 - tmp ) );
					}

					x = l;
					// Latitude is atan(sinh Q1), and the origin longitude is added back to the
					// offset l.
					y = Math.atan(( Math.exp(Q1) - Math.exp(-Q1) ) / 2);
					x += m_lambda0;
				}
				break;
            // Extended inverse: coordinates are normalized by the semi-major axis and m_Qn, the
            // m_utg series is applied, and gatg with m_cgb returns latitude.
            case EXTENDED: {
            		double lon0 = projectionParams.getOriginLongitude().getValue(AngularUnit.DEGREE) * Math.PI / 180.0;
            		
            		x /= projectionParams.getEllipsoid().getSemiMajorAxis();
            		y /= projectionParams.getEllipsoid().getSemiMajorAxis();

                    // A normalized easting beyond the forward path's bound is clamped to that
                    // bound, keeping its sign.
                    if (java.lang.Math.abs(x / m_Qn) > 2.623395162778)
                        x = (x < 0) ? -2.623395162778 * m_Qn : 2.623395162778 * m_Qn;
                    double Cn, Ce, sin_Cn, cos_Cn, sin_Ce, cos_Ce;
                    Cn = y;
                    Ce = x;
                    // Subtracting m_Zb before dividing by m_Qn removes the origin offset the
                    // forward path added.
                    Cn = (Cn - m_Zb) / m_Qn;
                    Ce /= m_Qn;
                    double[] vals = new double[2];
                    // As in the forward path, clenS returns the real part of the series and puts
                    // the imaginary part in vals[1], which is added to Ce.
                    Cn += clenS(m_utg, 2 * Cn, 2 * Ce, vals);
                    Ce += vals[1];
                    // 2(atan e^Ce − π/4) inverts the ln tan step of fromLongLat.
                    Ce = 2 * (Math.atan(Math.exp(Ce)) - Math.PI/4);

                    sin_Cn = Math.sin(Cn);
                    cos_Cn = Math.cos(Cn);
                    sin_Ce = Math.sin(Ce);
                    cos_Ce = Math.cos(Ce);
                    // Rotates back from the meridian-aligned sphere: Ce becomes the longitude
                    // offset and Cn the latitude on the sphere.
                    Ce = Math.atan2(sin_Ce, cos_Ce * cos_Cn);
                    Cn = Math.atan2(sin_Cn * cos_Ce, Math.hypot(sin_Ce, cos_Ce * cos_Cn));
                    y = gatg(m_cgb, Cn);
                    x = Ce;
                    // The origin longitude is added and adjlon wraps the sum into [−π, π].
                    x += lon0;
                    x = adjlon( x );
                }
                break;
            // Default inverse: the footpoint latitude phi1 is found from the arc length. Series in
            // D = x/(N1 k0) then correct the latitude and give the longitude.
            default: {
					double M, T1, C1, R1, T12, N1, D1, D2, D3, D4, D5, D6;
					double C12, sinphi1, cosphi1, tanphi1, phi1, temp;

					// The arc length from the equator is the origin's arc plus the unscaled
					// northing; mu is that length divided by m_MultY.
					M = m_M0 + y / m_k0;
					double mu = M / m_MultY;
					double mu2 = 2.0 * mu;
					double cosmu2 = Math.cos(mu2);

					// Footpoint series in nested form, using the four primed coefficients from
					// calcInternals.
					phi1 = mu + Math.sin(mu2) *
                        (m_Aprime2 + cosmu2 * (m_Bprime2 + cosmu2 * (m_Cprime2 + cosmu2 * m_Dprime2 )));

					// An exactly zero cos phi1 returns the pole whose sign follows y, on the
					// origin meridian.
					if ((cosphi1 = Math.cos(phi1)) == 0)
						{
						x = m_lambda0;
						y = (y > 0) ? Math.PI / 2 : -Math.PI / 2;
						}
					else
						{
						C1 = m_eprime2 * cosphi1 * cosphi1;
						C12 = C1 * C1;
						tanphi1 = Math.tan(phi1);
						T1 = tanphi1 * tanphi1;
						T12 = T1 * T1;
						sinphi1 = Math.sin(phi1);

						// N1 and R1 are the prime vertical and meridional radii at phi1, both
						// computed from 1 − e² sin² phi1.
						temp = 1.0 - (projectionParams.getEllipsoid().getEccentricitySquared() * sinphi1 * sinphi1);
						N1 = projectionParams.getEllipsoid().getSemiMajorAxis() / (Math.sqrt(temp));
						R1 = projectionParams.getEllipsoid().getSemiMajorAxis() * (1.0 -
						     projectionParams.getEllipsoid().getEccentricitySquared()) / Math.pow(temp, 1.5);

						// D1 is the easting over N1 k0. For x = 0 every D term vanishes, so
						// latitude is phi1 and longitude is the origin longitude.
						D1 = x / (N1 * m_k0);
						D2 = D1 * D1;
						D3 = D1 * D2;
						D4 = D2 * D2;
						D5 = D2 * D3;
						D6 = D3 * D3;

						// Latitude series through D⁶.
						y = phi1 - ((N1 * tanphi1) / R1) *
                            (D2 / 2.0 - (5.0 + 3.0 * T1 + 10.0 * C1 - 4.0 * C12 - 9.0 * m_eprime2) * D4 / 24.0
                        		 + (61.0 + 90.0 * T1 + 298.0 * C1 + 45.0 * T12 - 252.0 * m_eprime2 - 3.0 * C12)
                        		 * D6 / 720.0);

						// Longitude series through D⁵, divided by cos phi1 and added to the origin
						// longitude.
						x = m_lambda0 + (D1 - (1.0 + 2.0 * T1 + C1) *  D3 / 6.0 + (5.0 - 2.0 * C1 + 28.0 * T1
						    - 3.0*C12 + 8.0*m_eprime2 + 24.0*T12)*D5/120.0) / cosphi1;
						}
		        }
			}

			// Every branch leaves radians here; they are converted to degrees with the ±360 and
			// ±90 clip ranges.
			x = CoordSysUtilities.convertClip(x, AngularUnit.RADIAN,
			                                  AngularUnit.DEGREE, -360.0, 360.0);
			y = CoordSysUtilities.convertClip(y, AngularUnit.RADIAN,
			                                  AngularUnit.DEGREE, -90.0, 90.0);

			destination.setXY(x, y);
			return destination;
		}

		/**
		 * Chooses which coefficient table ConvertDanish reads.
		 */
		enum DanishDirection {ToDanish, ToUTM};

		/**
		 * Evaluates a two-variable polynomial of degree pCoefficients[0] with nested Horner loops,
		 * once for y and once for x, on input shifted by the table's reference values. The tables
		 * come from calcInternals, and both call sites run only when m_bDanish is set.
		 */
		private DirectPosition ConvertDanish(DirectPosition dp, DanishDirection danishDirection) {
			int i, j, k, h;
			double x = dp.getX();
			double y = dp.getY();

            double InitNorthing, InitEasting, WorkNorthing, WorkEasting;

            double[] pCoefficients;

			switch (danishDirection)
			{
			case ToDanish:
				pCoefficients = m_pCoeffUTM2Danish;
				break;
			case ToUTM:
				pCoefficients = m_pCoeffDanish2UTM;
				break;
			default:
				throw new UnsupportedOperationException( danishDirection.toString() );
			}

			// Example for degree 4: InitOfst = 5·6/2 + 1 = 16. The y polynomial uses indices 1 to
			// 15 and subtracts index 16 from y; the x polynomial uses 17 to 31 and subtracts index
			// 32 from x.
			int PolyDegree = (int)pCoefficients[ 0 ];
			// Init offset = ((PolyDegree + 1) * (PolyDegree + 2) / 2) + 1
			int InitOfst = ((PolyDegree + 1) * (PolyDegree + 2) / 2) + 1;
			i = InitOfst;
			j = InitOfst * 2;
            double pYCoefficient = pCoefficients[ i ];
            double pXCoefficient = pCoefficients[ j ];
			// Both polynomials are evaluated in these shifted values, not in the raw input.
			InitNorthing = y - pYCoefficient;
			InitEasting = x - pXCoefficient;
			k = PolyDegree;
			// The pre-decrements walk each index downward, so the entry just below a reference
			// value is read first and index 1 (or InitOfst + 1) is read last.
			y = pCoefficients[-- i];
			x = pCoefficients[-- j];

			// Loop over k = d down to 1. Each pass builds an inner polynomial of degree d − k + 1
			// in one shifted axis (northing for y, easting for x) and folds it in by Horner in the
			// other axis. For d = 4 the passes read 2, 3, 4 and 5 entries, which with the first
			// read makes 15.
			while (k > 0)
			{
				WorkNorthing = pCoefficients[-- i];
				WorkEasting = pCoefficients[-- j];
				h = PolyDegree;
				while (h >= k)
				{
					WorkNorthing = InitNorthing * WorkNorthing + pCoefficients[-- i];
					WorkEasting = InitEasting * WorkEasting + pCoefficients[-- j];
					--h;
				}
				y = InitEasting * y + WorkNorthing;
				x = InitNorthing * x + WorkEasting;

				--k;
			}

			// A new position is returned; the input dp is left unchanged.
			DirectPosition projectionDP = new DirectPosition(x, y);

			return projectionDP;
		}

		/**
		 * Clamps each coordinate into the rectangle independently; for example, (−150000, 200000)
		 * against the S34J bounds becomes (−100000, 200000).
		 */
		private static DirectPosition clipPointToRect(DoubleRect rect,
		                                              double x, double y) {
			x = Math.max(x, rect.getMinX());
			x = Math.min(x, rect.getMaxX());
			y = Math.max(y, rect.getMinY());
			y = Math.min(y, rect.getMaxY());
			return new DirectPosition(x, y);
		}
	}

	/**
	 * Wraps an angle in radians into [−π, π] and returns values already inside unchanged. Example:
	 * 4 rad gives 4 + π = 7.1416; subtracting 2π·floor(7.1416/6.2832) = 6.2832 leaves 0.8584, and
	 * subtracting π gives −2.2832, which is 4 − 2π.
	 */
	private static double adjlon(double lon) {
		final double dPi = Math.PI;
		final double dTwoPi = dPi * 2.0;

		if (Math.abs(lon) <= dPi) {
			return lon;
        }

        lon += dPi;
        lon -= dTwoPi * Math.floor(lon / dTwoPi);
        lon -= dPi;

        return lon;
	}

	/**
	 * Returns B + Σ c[k] sin(2(k+1)B), summed by Clenshaw's recurrence in cos 2B from the last
	 * coefficient down; the callers pass the five-entry m_cbg or m_cgb arrays.
	 */
	private static double gatg(double[] coefficients, double B) {
		double h = 0;
		double h1 = coefficients[coefficients.length - 1];
		double h2 = 0;
		// Holds 2 cos 2B, the multiplier of the recurrence.
		double cos_2B = 2 * Math.cos(2 * B);
		for (int index = coefficients.length - 2; index >= 0; index--) {
			h = - h2 + cos_2B * h1 + coefficients[index];
			h2 = h1;
			h1 = h;
		}
        // After the loop h is the value at index 0, and multiplying by sin 2B turns the recurrence
        // sum into the sine series.
        return B + h * Math.sin(2 * B);
    }

    /* Clenshaw summation of a sine series with complex argument (arg_r, arg_i);
       the real part is returned, both parts are stored in vals */
	private static double clenS(double[] a, double arg_r, double arg_i, double[] vals) {
		// sinh and cosh of the imaginary part are built from one pair of exponentials.
		double sin_arg_r = Math.sin(arg_r);
		double cos_arg_r = Math.cos(arg_r);
		double exp_arg_i = Math.exp(arg_i);
		double pxe_arg_i = Math.exp(-arg_i);
		double sinh_arg_i = (exp_arg_i - pxe_arg_i) / 2.0;
		double cosh_arg_i = (exp_arg_i + pxe_arg_i) / 2.0;

		// r + i·j equals 2cos(arg_r + j·arg_i), the complex multiplier of the recurrence, split
		// into its real and imaginary parts.
		double r = 2.0 * cos_arg_r * cosh_arg_i;
		double i = -2.0 * sin_arg_r * sinh_arg_i;
		double hr = a[a.length - 1];
		double hr1 = 0;
		double hi1 = 0;
		double hi = 0;
		// Complex Clenshaw recurrence: each step multiplies by (r + i·j) and adds the real
		// coefficient, keeping the real part in hr and the imaginary part in hi.
		for (int index = a.length - 2; index >= 0; index--) {
			double hr2 = hr1;
			double hi2 = hi1;
			hr1 = hr;
			hi1 = hi;
			hr = -hr2 + r * hr1 - i * hi1 + a[index];
			hi = -hi2 + i * hr1 + r * hi1;
		}
		// Multiplying by sin(arg_r + j·arg_i) = sin arg_r cosh arg_i + j cos arg_r sinh arg_i
		// gives the series value. With arg_i = 0 the imaginary part is 0 and the result equals
		// clens.
		r = sin_arg_r * cosh_arg_i;
		i = cos_arg_r * sinh_arg_i;
		vals[0] = r * hr - i * hi;
		vals[1] = r * hi + i * hr;
		return vals[0];
	}

    /* Clenshaw summation of a sine series with real argument */
	private static double clens(double[] a, double arg_r) {
		// Real-argument Clenshaw sum of Σ a[k] sin((k+1)·arg_r); it is used only for the origin
		// offset in calcInternals.
		double cos_arg_r = Math.cos(arg_r);
		double r = 2.0 * cos_arg_r;
		double hr = a[a.length - 1];
		double hr1 = 0;
		for (int index = a.length - 2; index >= 0; index--) {
			double hr2 = hr1;
			hr1 = hr;
			hr = -hr2 + r * hr1 + a[index];
		}
		return Math.sin(arg_r) * hr;
	}
}
