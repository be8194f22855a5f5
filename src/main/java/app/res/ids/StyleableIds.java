/*
 * Holds fixed integer tables as public static final int arrays, plus a long run of int constants
 * with values from 0 to 64 that serve as positions into such arrays. Nothing is computed: readers
 * index an array directly, and no code ties a position constant to a particular array, so a
 * mismatch gives a wrong value or an ArrayIndexOutOfBoundsException, not a compile error. Every
 * non-empty array lists its values in ascending order, smaller values first. Many arrays repeat
 * single values or whole runs found in others. Each array is one shared object, so a write to any
 * element is seen by every reader.
 */
package app.res.ids;

/**
 * Has only static members and declares no constructor, so Java supplies a public no-argument one;
 * an instance reaches nothing that the class name does not already reach.
 */
public final class StyleableIds {

	/**
	 * Holds 29 entries, so valid positions are 0 to 28. For example, applying position 17 here
	 * yields 2130969078. The final modifier fixes only which array the field refers to; the
	 * elements can still be overwritten, and any such write is visible to all readers. The run
	 * 2130968857 to 2130968862 also appears in ATTRS_b8. Five of the values here also appear in
	 * ATTRS_e, at different positions.
	 */
	public static final int [] ATTRS_a = {2130968661,
			2130968668,
			2130968669,
			2130968857,
			2130968858,
			2130968859,
			2130968860,
			2130968861,
			2130968862,
			2130968901,
			2130968931,
			2130968932,
			2130968959,
			2130969059,
			2130969066,
			2130969074,
			2130969075,
			2130969078,
			2130969098,
			2130969119,
			2130969246,
			2130969374,
			2130969436,
			2130969458,
			2130969459,
			2130969594,
			2130969598,
			2130969712,
			2130969724 
	};
	
	/**
	 * From here the int constants are bare positions, and values repeat freely across names; 0,
	 * for instance, is held by many of them. Only the name tells one constant from another. A
	 * position p fits an array only when 0 <= p < length. For example, 17 fits ATTRS_a, which has
	 * 29 entries, but 40 does not.
	 */
	public static final int ATTR_A0 = 17;
	public static final int ATTR_A2 = 2;
	public static final int ATTR_A3 = 0;
	public static final int ATTR_A4 = 0;
	public static final int ATTR_A6 = 4;
	/**
	 * The names ending in 7 climb by one from ATTR_a7 = 14 through ATTR_z7 = 39 and continue from
	 * this one at 40 up to ATTR_W7 = 64, with 55 and 56 not used between ATTR_O7 and ATTR_P7. A
	 * value of 40 fits only arrays of at least 41 entries: ATTRS_B, ATTRS_j0, ATTRS_s1, ATTRS_t1,
	 * ATTRS_v1, ATTRS_o2 and ATTRS_L6.
	 */
	public static final int ATTR_A7 = 40;
	public static final int ATTR_B0 = 18;
	public static final int ATTR_B2 = 3;
	public static final int ATTR_B3 = 1;
	public static final int ATTR_B4 = 1;
	public static final int ATTR_B5 = 0;
	public static final int ATTR_B6 = 5;
	public static final int ATTR_B7 = 41;
	public static final int ATTR_C0 = 19;
	public static final int ATTR_C1 = 0;
	public static final int ATTR_C2 = 4;
	public static final int ATTR_C5 = 1;
	public static final int ATTR_C6 = 6;
	public static final int ATTR_C7 = 42;
	public static final int ATTR_D = 0;
	public static final int ATTR_D0 = 20;
	public static final int ATTR_D1 = 1;
	public static final int ATTR_D2 = 5;
	public static final int ATTR_D3 = 0;
	public static final int ATTR_D5 = 2;
	public static final int ATTR_D6 = 7;
	public static final int ATTR_D7 = 43;
	public static final int ATTR_E = 1;
	public static final int ATTR_E0 = 21;
	public static final int ATTR_E2 = 6;
	public static final int ATTR_E3 = 1;
	public static final int ATTR_E5 = 3;
	public static final int ATTR_E6 = 8;
	public static final int ATTR_E7 = 44;
	public static final int ATTR_F = 2;
	public static final int ATTR_F0 = 22;
	public static final int ATTR_F1 = 0;
	public static final int ATTR_F2 = 7;
	public static final int ATTR_F5 = 4;
	public static final int ATTR_F6 = 9;
	public static final int ATTR_F7 = 45;
	public static final int ATTR_G = 3;
	public static final int ATTR_G0 = 23;
	public static final int ATTR_G1 = 1;
	public static final int ATTR_G2 = 8;
	public static final int ATTR_G3 = 0;
	public static final int ATTR_G4 = 0;
	public static final int ATTR_G5 = 5;
	public static final int ATTR_G6 = 10;
	public static final int ATTR_G7 = 46;
	public static final int ATTR_H = 4;
	public static final int ATTR_H0 = 24;
	public static final int ATTR_H1 = 2;
	public static final int ATTR_H2 = 9;
	public static final int ATTR_H3 = 1;
	public static final int ATTR_H5 = 6;
	public static final int ATTR_H6 = 12;
	public static final int ATTR_H7 = 47;
	public static final int ATTR_I = 5;
	public static final int ATTR_I0 = 25;
	public static final int ATTR_I1 = 3;
	public static final int ATTR_I2 = 10;
	public static final int ATTR_I5 = 7;
	public static final int ATTR_I6 = 14;
	public static final int ATTR_I7 = 48;
	public static final int ATTR_J = 6;
	public static final int ATTR_J0 = 26;
	public static final int ATTR_J1 = 4;
	public static final int ATTR_J2 = 11;
	public static final int ATTR_J3 = 0;
	public static final int ATTR_J4 = 0;
	public static final int ATTR_J7 = 49;
	public static final int ATTR_K0 = 27;
	public static final int ATTR_K1 = 5;
	public static final int ATTR_K2 = 12;
	public static final int ATTR_K3 = 1;
	public static final int ATTR_K4 = 1;
	public static final int ATTR_K6 = 0;
	public static final int ATTR_K7 = 50;
	public static final int ATTR_L0 = 28;
	public static final int ATTR_L1 = 6;
	public static final int ATTR_L2 = 13;
	public static final int ATTR_L3 = 2;
	public static final int ATTR_L4 = 2;
	public static final int ATTR_L7 = 51;
	public static final int ATTR_M0 = 29;
	public static final int ATTR_M1 = 7;
	public static final int ATTR_M2 = 14;
	public static final int ATTR_M4 = 3;
	public static final int ATTR_M6 = 0;
	public static final int ATTR_M7 = 52;
	public static final int ATTR_N = 0;
	public static final int ATTR_N0 = 30;
	public static final int ATTR_N1 = 8;
	public static final int ATTR_N2 = 15;
	public static final int ATTR_N3 = 0;
	public static final int ATTR_N4 = 4;
	public static final int ATTR_N6 = 1;
	public static final int ATTR_N7 = 53;
	public static final int ATTR_O0 = 31;
	public static final int ATTR_O1 = 9;
	public static final int ATTR_O2 = 16;
	public static final int ATTR_O3 = 1;
	public static final int ATTR_O4 = 5;
	public static final int ATTR_O6 = 2;
	public static final int ATTR_O7 = 54;
	public static final int ATTR_P = 0;
	public static final int ATTR_P0 = 32;
	public static final int ATTR_P1 = 10;
	public static final int ATTR_P2 = 19;
	public static final int ATTR_P3 = 2;
	public static final int ATTR_P4 = 6;
	public static final int ATTR_P6 = 3;
	public static final int ATTR_P7 = 57;
	public static final int ATTR_Q = 1;
	public static final int ATTR_Q0 = 33;
	public static final int ATTR_Q1 = 11;
	public static final int ATTR_Q2 = 20;
	public static final int ATTR_Q4 = 7;
	public static final int ATTR_Q6 = 4;
	public static final int ATTR_Q7 = 58;
	public static final int ATTR_R = 2;
	public static final int ATTR_R0 = 34;
	public static final int ATTR_R1 = 12;
	public static final int ATTR_R4 = 8;
	public static final int ATTR_R5 = 0;
	public static final int ATTR_R6 = 5;
	public static final int ATTR_R7 = 59;
	public static final int ATTR_S = 3;
	public static final int ATTR_S0 = 35;
	public static final int ATTR_S1 = 15;
	public static final int ATTR_S2 = 0;
	public static final int ATTR_S3 = 0;
	public static final int ATTR_S4 = 9;
	public static final int ATTR_S5 = 1;
	public static final int ATTR_S6 = 6;
	public static final int ATTR_S7 = 60;
	public static final int ATTR_T = 4;
	public static final int ATTR_T0 = 36;
	public static final int ATTR_T1 = 16;
	public static final int ATTR_T2 = 1;
	public static final int ATTR_T3 = 1;
	public static final int ATTR_T5 = 2;
	public static final int ATTR_T6 = 7;
	public static final int ATTR_T7 = 61;
	public static final int ATTR_U = 5;
	public static final int ATTR_U0 = 37;
	public static final int ATTR_U2 = 2;
	public static final int ATTR_U3 = 2;
	public static final int ATTR_U4 = 0;
	public static final int ATTR_U6 = 8;
	public static final int ATTR_U7 = 62;
	public static final int ATTR_V = 6;
	public static final int ATTR_V0 = 39;
	public static final int ATTR_V1 = 0;
	public static final int ATTR_V4 = 1;
	public static final int ATTR_V5 = 0;
	public static final int ATTR_V6 = 9;
	public static final int ATTR_V7 = 63;
	public static final int ATTR_W = 7;
	public static final int ATTR_W0 = 40;
	public static final int ATTR_W2 = 1;
	public static final int ATTR_W4 = 2;
	public static final int ATTR_W5 = 1;
	public static final int ATTR_W6 = 10;
	/**
	 * At 64 this is the largest position held by any constant here. It fits ATTRS_L6, whose 65
	 * entries make 64 its last position, and the larger ATTRS_B, ATTRS_s1, ATTRS_t1, ATTRS_v1 and
	 * ATTRS_o2. In every smaller array it is out of range.
	 */
	public static final int ATTR_W7 = 64;
	public static final int ATTR_X = 8;
	public static final int ATTR_X0 = 41;
	public static final int ATTR_X1 = 0;
	public static final int ATTR_X2 = 2;
	public static final int ATTR_X4 = 3;
	public static final int ATTR_X5 = 2;
	public static final int ATTR_X6 = 11;
	public static final int ATTR_Y = 9;
	public static final int ATTR_Y1 = 1;
	public static final int ATTR_Y2 = 3;
	public static final int ATTR_Y4 = 4;
	public static final int ATTR_Y5 = 3;
	public static final int ATTR_Y6 = 12;
	/**
	 * ATTR_Y7 and ATTR_Z7 hold 0 and 1, outside the climbing run of the other names ending in 7.
	 * The suffix therefore does not fix a range of values.
	 */
	public static final int ATTR_Y7 = 0;
	public static final int ATTR_Z = 10;
	public static final int ATTR_Z0 = 0;
	public static final int ATTR_Z2 = 4;
	public static final int ATTR_Z4 = 5;
	public static final int ATTR_Z5 = 4;
	public static final int ATTR_Z6 = 13;
	public static final int ATTR_Z7 = 1;
	public static final int ATTR_a0 = 11;
	public static final int ATTR_a1 = 1;
	public static final int ATTR_a3 = 6;
	public static final int ATTR_a5 = 6;
	public static final int ATTR_a6 = 5;
	public static final int ATTR_a7 = 14;
	public static final int ATTR_a8 = 2;
	public static final int ATTR_b0 = 12;
	public static final int ATTR_b1 = 2;
	public static final int ATTR_b3 = 7;
	public static final int ATTR_b5 = 9;
	public static final int ATTR_b6 = 6;
	public static final int ATTR_b7 = 15;
	public static final int ATTR_c0 = 13;
	public static final int ATTR_c1 = 3;
	public static final int ATTR_c2 = 0;
	public static final int ATTR_c3 = 8;
	public static final int ATTR_c5 = 10;
	public static final int ATTR_c6 = 7;
	public static final int ATTR_c7 = 16;
	public static final int ATTR_d0 = 14;
	public static final int ATTR_d1 = 4;
	public static final int ATTR_d2 = 1;
	public static final int ATTR_d3 = 9;
	public static final int ATTR_d6 = 8;
	public static final int ATTR_d7 = 17;
	public static final int ATTR_d8 = 0;
	public static final int ATTR_e0 = 15;
	public static final int ATTR_e1 = 5;
	public static final int ATTR_e2 = 2;
	public static final int ATTR_e5 = 0;
	public static final int ATTR_e6 = 9;
	public static final int ATTR_e7 = 18;
	public static final int ATTR_e8 = 1;
	public static final int ATTR_f0 = 16;
	public static final int ATTR_f1 = 6;
	public static final int ATTR_f3 = 0;
	public static final int ATTR_f4 = 0;
	public static final int ATTR_f5 = 2;
	public static final int ATTR_f6 = 10;
	public static final int ATTR_f7 = 19;
	public static final int ATTR_f8 = 2;
	public static final int ATTR_g3 = 1;
	public static final int ATTR_g4 = 1;
	public static final int ATTR_g5 = 3;
	public static final int ATTR_g6 = 11;
	public static final int ATTR_g7 = 20;
	public static final int ATTR_g8 = 3;
	public static final int ATTR_h3 = 2;
	public static final int ATTR_h4 = 2;
	public static final int ATTR_h5 = 4;
	public static final int ATTR_h6 = 12;
	public static final int ATTR_h7 = 21;
	public static final int ATTR_h8 = 4;
	public static final int ATTR_i0 = 3;
	public static final int ATTR_i1 = 0;
	public static final int ATTR_i3 = 3;
	public static final int ATTR_i4 = 3;
	public static final int ATTR_i5 = 5;
	public static final int ATTR_i6 = 13;
	public static final int ATTR_i7 = 22;
	public static final int ATTR_i8 = 5;
	public static final int ATTR_j1 = 1;
	public static final int ATTR_j3 = 4;
	public static final int ATTR_j4 = 4;
	public static final int ATTR_j5 = 6;
	public static final int ATTR_j6 = 14;
	public static final int ATTR_j7 = 23;
	public static final int ATTR_j8 = 6;
	public static final int ATTR_k0 = 0;
	public static final int ATTR_k3 = 5;
	public static final int ATTR_k4 = 5;
	public static final int ATTR_k5 = 7;
	public static final int ATTR_k6 = 15;
	public static final int ATTR_k7 = 24;
	public static final int ATTR_l = 0;
	public static final int ATTR_l0 = 1;
	public static final int ATTR_l1 = 0;
	public static final int ATTR_l3 = 6;
	public static final int ATTR_l4 = 6;
	public static final int ATTR_l5 = 8;
	public static final int ATTR_l6 = 16;
	public static final int ATTR_l7 = 25;
	public static final int ATTR_m = 1;
	public static final int ATTR_m0 = 3;
	public static final int ATTR_m1 = 1;
	public static final int ATTR_m3 = 7;
	public static final int ATTR_m4 = 7;
	public static final int ATTR_m5 = 9;
	public static final int ATTR_m6 = 17;
	public static final int ATTR_m7 = 26;
	public static final int ATTR_n = 2;
	public static final int ATTR_n0 = 4;
	public static final int ATTR_n1 = 2;
	public static final int ATTR_n3 = 8;
	public static final int ATTR_n4 = 8;
	public static final int ATTR_n5 = 10;
	public static final int ATTR_n6 = 18;
	public static final int ATTR_n7 = 27;
	public static final int ATTR_o = 3;
	public static final int ATTR_o0 = 5;
	public static final int ATTR_o3 = 9;
	public static final int ATTR_o4 = 9;
	public static final int ATTR_o5 = 11;
	public static final int ATTR_o6 = 19;
	public static final int ATTR_o7 = 28;
	public static final int ATTR_p = 4;
	public static final int ATTR_p0 = 6;
	public static final int ATTR_p4 = 10;
	public static final int ATTR_p5 = 12;
	public static final int ATTR_p6 = 20;
	public static final int ATTR_p7 = 29;
	public static final int ATTR_q = 5;
	public static final int ATTR_q0 = 7;
	public static final int ATTR_q3 = 0;
	public static final int ATTR_q5 = 13;
	public static final int ATTR_q6 = 21;
	public static final int ATTR_q7 = 30;
	public static final int ATTR_r = 6;
	public static final int ATTR_r0 = 8;
	public static final int ATTR_r3 = 1;
	public static final int ATTR_r5 = 14;
	public static final int ATTR_r6 = 22;
	public static final int ATTR_r7 = 31;
	public static final int ATTR_s = 7;
	public static final int ATTR_s0 = 9;
	public static final int ATTR_s3 = 2;
	public static final int ATTR_s5 = 15;
	public static final int ATTR_s6 = 23;
	public static final int ATTR_s7 = 32;
	public static final int ATTR_t0 = 10;
	public static final int ATTR_t3 = 3;
	public static final int ATTR_t5 = 16;
	public static final int ATTR_t6 = 24;
	public static final int ATTR_t7 = 33;
	public static final int ATTR_u0 = 11;
	public static final int ATTR_u3 = 4;
	public static final int ATTR_u5 = 17;
	public static final int ATTR_u6 = 25;
	public static final int ATTR_u7 = 34;
	public static final int ATTR_v = 0;
	public static final int ATTR_v0 = 12;
	public static final int ATTR_v3 = 5;
	public static final int ATTR_v5 = 18;
	public static final int ATTR_v7 = 35;
	public static final int ATTR_w = 1;
	public static final int ATTR_w0 = 13;
	public static final int ATTR_w2 = 0;
	public static final int ATTR_w3 = 6;
	public static final int ATTR_w5 = 19;
	public static final int ATTR_w6 = 0;
	public static final int ATTR_w7 = 36;
	public static final int ATTR_x0 = 14;
	public static final int ATTR_x3 = 10;
	public static final int ATTR_x5 = 20;
	public static final int ATTR_x6 = 1;
	public static final int ATTR_x7 = 37;
	public static final int ATTR_y0 = 15;
	public static final int ATTR_y2 = 0;
	public static final int ATTR_y3 = 11;
	public static final int ATTR_y4 = 0;
	public static final int ATTR_y5 = 21;
	public static final int ATTR_y6 = 2;
	public static final int ATTR_y7 = 38;
	public static final int ATTR_z0 = 16;
	public static final int ATTR_z2 = 1;
	public static final int ATTR_z6 = 3;
	public static final int ATTR_z7 = 39;

	/**
	 * A one-element array, so position 0 is the only valid one. Its value 16842931 is also the
	 * first entry of ATTRS_x1 and ATTRS_q2.
	 */
	public static final int [] ATTRS_b = {16842931};

	/**
	 * A single value. 16843071 also appears in ATTRS_h0, ATTRS_s1, ATTRS_t1, ATTRS_v1, ATTRS_L6
	 * and ATTRS_c8.
	 */
	public static final int [] ATTRS_c = {16843071};

	/**
	 * An empty array: its length is 0, a loop over it runs zero times, and reading any position, 0
	 * included, throws ArrayIndexOutOfBoundsException.
	 */
	public static final int [] ATTRS_d = {};

	/**
	 * Five of these six values also appear in ATTRS_a, but at other positions. For example,
	 * 2130969059 is at position 3 here and at position 13 in ATTRS_a, so a position taken from one
	 * array cannot be reused on the other. 2130968807 is the only value here that ATTRS_a lacks.
	 */
	public static final int [] ATTRS_e = {2130968661,
			2130968668,
			2130968807,
			2130969059,
			2130969598,
			2130969724 
	};

	public static final int [] ATTRS_f = {2130968987,
			2130969104 
	};

	/**
	 * Eight entries. The one small value comes first and the seven large ones follow, keeping the
	 * ascending order used throughout.
	 */
	public static final int [] ATTRS_g = {16842994,
			2130968725,
			2130968726,
			2130969235,
			2130969236,
			2130969369,
			2130969535,
			2130969547 
	};

	/**
	 * Holds the same six values, in the same order, as ATTRS_L5, but the two are separate array
	 * objects. == between them is false while Arrays.equals is true, and writing into one leaves
	 * the other unchanged.
	 */
	public static final int [] ATTRS_h = {16843036,
			16843156,
			16843157,
			16843158,
			16843532,
			16843533 
	};

	/**
	 * 16843161 sits at position 1 here. It sits at position 0 in ATTRS_j and ATTRS_M5, so the same
	 * value needs a different position depending on the array.
	 */
	public static final int [] ATTRS_i = {16842960, 16843161};

	public static final int [] ATTRS_j = {16843161,
			16843849,
			16843850,
			16843851 
	};

	/**
	 * Three small values at positions 0 to 2, then five large ones at 3 to 7. 2130968959 at
	 * position 3 also appears in ATTRS_a, ATTRS_L, ATTRS_A1, ATTRS_E1, ATTRS_x2, ATTRS_e4,
	 * ATTRS_r4 and ATTRS_A5.
	 */
	public static final int [] ATTRS_k = {16842964,
			16843919,
			16844096,
			2130968959,
			2130968988,
			2130969224,
			2130969225,
			2130969588 
	};

	/**
	 * Four entries. 2130969584, which falls between the second and third values, is absent here
	 * and appears in ATTRS_p3.
	 */
	public static final int [] ATTRS_t = {2130969582, 2130969583, 2130969585, 2130969586};

	public static final int [] ATTRS_u = {2130969219, 2130969220};

	public static final int [] ATTRS_x = {16843033,
			2130969571,
			2130969710,
			2130969711 
	};

	public static final int [] ATTRS_y = {16843074,
			2130969705,
			2130969706,
			2130969707 
	};

	public static final int [] ATTRS_z = {16842804,
			16843117,
			16843118,
			16843119,
			16843120,
			16843666,
			16843667 
	};

	/**
	 * 22 entries, positions 0 to 21. The last four values, 2130969036, 2130969045, 2130969647 and
	 * 2130969681, are also the last four of ATTRS_v6, at positions 12 to 15 there.
	 */
	public static final int [] ATTRS_A = {16842804,
			2130968654,
			2130968655,
			2130968656,
			2130968657,
			2130968658,
			2130968940,
			2130968941,
			2130968942,
			2130968943,
			2130968945,
			2130968946,
			2130968947,
			2130968948,
			2130968962,
			2130969014,
			2130969036,
			2130969045,
			2130969144,
			2130969227,
			2130969647,
			2130969681 
	};

	/**
	 * At 127 entries, positions 0 to 126, this is the longest array here. All 64 position values
	 * fit it.
	 */
	public static final int [] ATTRS_B = {16842839,
			16842926,
			2130968579,
			2130968580,
			2130968581,
			2130968582,
			2130968583,
			2130968584,
			2130968585,
			2130968586,
			2130968587,
			2130968588,
			2130968589,
			2130968590,
			2130968591,
			2130968593,
			2130968594,
			2130968595,
			2130968596,
			2130968597,
			2130968598,
			2130968599,
			2130968600,
			2130968601,
			2130968602,
			2130968603,
			2130968604,
			2130968605,
			2130968606,
			2130968607,
			2130968608,
			2130968609,
			2130968610,
			2130968611,
			2130968620,
			2130968625,
			2130968626,
			2130968627,
			2130968628,
			2130968653,
			2130968700,
			2130968718,
			2130968719,
			2130968720,
			2130968721,
			2130968722,
			2130968728,
			2130968729,
			2130968755,
			2130968764,
			2130968815,
			2130968816,
			2130968817,
			2130968818,
			2130968819,
			2130968820,
			2130968821,
			2130968829,
			2130968830,
			2130968838,
			2130968872,
			2130968922,
			2130968927,
			2130968928,
			2130968933,
			2130968935,
			2130968951,
			2130968952,
			2130968955,
			2130968956,
			2130968958,
			2130969074,
			2130969092,
			2130969231,
			2130969232,
			2130969233,
			2130969234,
			2130969237,
			2130969238,
			2130969239,
			2130969240,
			2130969241,
			2130969242,
			2130969243,
			2130969244,
			2130969245,
			2130969403,
			2130969404,
			2130969405,
			2130969435,
			2130969437,
			2130969466,
			2130969468,
			2130969469,
			2130969470,
			2130969504,
			2130969509,
			2130969511,
			2130969512,
			2130969559,
			2130969560,
			2130969611,
			2130969658,
			2130969660,
			2130969661,
			2130969662,
			2130969664,
			2130969665,
			2130969666,
			2130969667,
			2130969675,
			2130969676,
			2130969726,
			2130969727,
			2130969728,
			2130969729,
			2130969767,
			2130969782,
			2130969783,
			2130969784,
			2130969785,
			2130969786,
			2130969787,
			2130969788,
			2130969789,
			2130969790,
			2130969791 
	};

	/**
	 * Seven entries, all from the larger value range.
	 */
	public static final int [] ATTRS_C = {2130968662,
			2130968672,
			2130968674,
			2130969076,
			2130969301,
			2130969382,
			2130969766 
	};

	public static final int [] ATTRS_K = {16843065,
			2130969064,
			2130969099,
			2130969317,
			2130969527,
			2130969529,
			2130969737,
			2130969740,
			2130969742 
	};

	/**
	 * Eleven entries, positions 0 to 10. The last three, 2130969396, 2130969398 and 2130969399,
	 * are the first three of ATTRS_i2, which adds 2130969402.
	 */
	public static final int [] ATTRS_L = {2130968670,
			2130968959,
			2130969000,
			2130969001,
			2130969002,
			2130969003,
			2130969004,
			2130969067,
			2130969396,
			2130969398,
			2130969399 
	};

	/**
	 * A single value, so only position 0 is valid.
	 */
	public static final int [] ATTRS_M = {2130969114};

	/**
	 * 18 entries. The four values of ATTRS_i2 sit here as a contiguous run at positions 12 to 15,
	 * and the two of ATTRS_F3 at 16 and 17. For example, 2130969398 is position 1 in ATTRS_i2 but
	 * position 13 here.
	 */
	public static final int [] ATTRS_O = {16843039,
			16843840,
			2130968670,
			2130968687,
			2130968688,
			2130968689,
			2130968690,
			2130968691,
			2130968693,
			2130968694,
			2130968695,
			2130969052,
			2130969396,
			2130969398,
			2130969399,
			2130969402,
			2130969516,
			2130969520 
	};

	public static final int [] ATTRS_g0 = {2130968633};

	/**
	 * 13 entries. Of the run 2130968863 to 2130968869 it holds only five values, skipping
	 * 2130968865 and 2130968868; ATTRS_T4 holds all seven.
	 */
	public static final int [] ATTRS_h0 = {16843071,
			16843072,
			2130968732,
			2130968733,
			2130968734,
			2130968736,
			2130968737,
			2130968738,
			2130968863,
			2130968864,
			2130968866,
			2130968867,
			2130968869 
	};

	/**
	 * 42 entries, positions 0 to 41, so it is among the arrays a position of 40 or 41 still fits.
	 * The ATTRS_F3 values 2130969516 and 2130969520 sit at positions 37 and 38.
	 */
	public static final int [] ATTRS_j0 = {16842804,
			16842901,
			16842904,
			16842923,
			16843039,
			16843087,
			16843237,
			2130968758,
			2130968759,
			2130968762,
			2130968763,
			2130968765,
			2130968766,
			2130968767,
			2130968769,
			2130968770,
			2130968771,
			2130968772,
			2130968773,
			2130968774,
			2130968775,
			2130968780,
			2130968781,
			2130968782,
			2130968784,
			2130968800,
			2130968801,
			2130968802,
			2130968803,
			2130968804,
			2130968805,
			2130968806,
			2130968975,
			2130969065,
			2130969079,
			2130969084,
			2130969484,
			2130969516,
			2130969520,
			2130969531,
			2130969677,
			2130969686 
	};

	/**
	 * Seven entries. 2130969513 and 2130969550 also appear in ATTRS_R2, whose first value
	 * 2130968756 is absent here.
	 */
	public static final int [] ATTRS_Y0 = {2130968757,
			2130968776,
			2130968777,
			2130968778,
			2130969513,
			2130969548,
			2130969550 
	};

	/**
	 * Three entries. The values 2130969097 and 2130969101 from ATTRS_r2 interleave with these but
	 * are not among them.
	 */
	public static final int [] ATTRS_g1 = {2130969100, 2130969102, 2130969103};

	/**
	 * Two entries, both below the single value of ATTRS_k1's first position plus one: 2130968797
	 * sits between them.
	 */
	public static final int [] ATTRS_h1 = {2130968796, 2130968799};

	public static final int [] ATTRS_k1 = {2130968797, 2130969293, 2130969514};

	/**
	 * 20 entries, positions 0 to 19. 2130969712 at position 16 also appears in ATTRS_a and
	 * ATTRS_b8.
	 */
	public static final int [] ATTRS_o1 = {2130968811,
			2130968812,
			2130968870,
			2130968990,
			2130968991,
			2130968992,
			2130968993,
			2130968994,
			2130968995,
			2130968996,
			2130968999,
			2130969047,
			2130969306,
			2130969494,
			2130969496,
			2130969589,
			2130969712,
			2130969714,
			2130969715,
			2130969725 
	};

	public static final int [] ATTRS_p1 = {2130969153, 2130969154};

	/**
	 * Five entries. 16843173 also begins ATTRS_g2, and 16843551 also begins ATTRS_j2, ATTRS_k2,
	 * ATTRS_m2 and ATTRS_w4's second slot.
	 */
	public static final int [] ATTRS_q1 = {16843173,
			16843551,
			16844359,
			2130968634,
			2130969140 
	};

	public static final int [] ATTRS_r1 = {16843015, 2130968723, 2130968730, 2130968731};

	/**
	 * 124 entries, positions 0 to 123. Most of it is the dense run from 2130969157 to 2130969222;
	 * within that run 2130969203, 2130969213 and 2130969214 are absent and appear in ATTRS_x1.
	 * Positions here do not carry over to ATTRS_v1: see the note there.
	 */
	public static final int [] ATTRS_s1 = {16842948,
			16842960,
			16842972,
			16842996,
			16842997,
			16842999,
			16843000,
			16843001,
			16843002,
			16843039,
			16843040,
			16843071,
			16843072,
			16843551,
			16843552,
			16843553,
			16843554,
			16843555,
			16843556,
			16843557,
			16843558,
			16843559,
			16843560,
			16843701,
			16843702,
			16843770,
			16843840,
			2130968641,
			2130968642,
			2130968682,
			2130968683,
			2130968684,
			2130968750,
			2130968852,
			2130968853,
			2130968939,
			2130969016,
			2130969017,
			2130969018,
			2130969019,
			2130969020,
			2130969021,
			2130969022,
			2130969023,
			2130969024,
			2130969025,
			2130969026,
			2130969027,
			2130969028,
			2130969030,
			2130969031,
			2130969032,
			2130969033,
			2130969034,
			2130969055,
			2130969157,
			2130969158,
			2130969159,
			2130969160,
			2130969161,
			2130969162,
			2130969163,
			2130969164,
			2130969165,
			2130969166,
			2130969167,
			2130969168,
			2130969169,
			2130969170,
			2130969171,
			2130969172,
			2130969173,
			2130969174,
			2130969175,
			2130969176,
			2130969177,
			2130969178,
			2130969179,
			2130969180,
			2130969181,
			2130969182,
			2130969183,
			2130969184,
			2130969185,
			2130969186,
			2130969187,
			2130969188,
			2130969189,
			2130969190,
			2130969191,
			2130969192,
			2130969193,
			2130969194,
			2130969195,
			2130969196,
			2130969197,
			2130969198,
			2130969199,
			2130969200,
			2130969201,
			2130969202,
			2130969204,
			2130969205,
			2130969206,
			2130969207,
			2130969208,
			2130969209,
			2130969210,
			2130969211,
			2130969212,
			2130969215,
			2130969222,
			2130969350,
			2130969351,
			2130969411,
			2130969419,
			2130969428,
			2130969460,
			2130969461,
			2130969462,
			2130969745,
			2130969747,
			2130969749,
			2130969772 
	};

	/**
	 * 115 entries, positions 0 to 114. It shares the dense 2130969157 run with ATTRS_s1 but has
	 * different small values ahead of it, so shared values sit at different positions in the two
	 * arrays.
	 */
	public static final int [] ATTRS_t1 = {16842948,
			16842965,
			16842966,
			16842967,
			16842968,
			16842969,
			16842972,
			16842996,
			16842997,
			16842998,
			16842999,
			16843000,
			16843001,
			16843002,
			16843039,
			16843040,
			16843071,
			16843072,
			16843699,
			16843700,
			16843701,
			16843702,
			16843840,
			16844091,
			16844092,
			2130968682,
			2130968683,
			2130968684,
			2130968750,
			2130968788,
			2130968789,
			2130968790,
			2130968791,
			2130968792,
			2130968849,
			2130968852,
			2130968853,
			2130969016,
			2130969017,
			2130969018,
			2130969019,
			2130969020,
			2130969021,
			2130969022,
			2130969023,
			2130969024,
			2130969025,
			2130969026,
			2130969027,
			2130969028,
			2130969030,
			2130969031,
			2130969032,
			2130969033,
			2130969034,
			2130969055,
			2130969147,
			2130969157,
			2130969158,
			2130969159,
			2130969160,
			2130969161,
			2130969162,
			2130969163,
			2130969164,
			2130969165,
			2130969166,
			2130969167,
			2130969168,
			2130969169,
			2130969170,
			2130969171,
			2130969172,
			2130969173,
			2130969174,
			2130969175,
			2130969176,
			2130969177,
			2130969178,
			2130969179,
			2130969180,
			2130969181,
			2130969182,
			2130969183,
			2130969184,
			2130969185,
			2130969186,
			2130969187,
			2130969188,
			2130969189,
			2130969190,
			2130969191,
			2130969192,
			2130969193,
			2130969194,
			2130969195,
			2130969196,
			2130969197,
			2130969198,
			2130969199,
			2130969200,
			2130969201,
			2130969202,
			2130969204,
			2130969205,
			2130969206,
			2130969207,
			2130969208,
			2130969209,
			2130969210,
			2130969211,
			2130969212,
			2130969215,
			2130969216,
			2130969222 
	};

	public static final int [] ATTRS_u1 = {2130968855, 2130969424};

	/**
	 * 122 entries. Compared with ATTRS_s1 it adds 16843189, 16843190, 2130968848 and 2130968920
	 * and drops 2130969175, 2130969198, 2130969460, 2130969461, 2130969745 and 2130969772 (124 + 4
	 * − 6 = 122). The two inserted small values come right after position 12, so later shared
	 * values shift: 16843551 is position 13 in ATTRS_s1 and 15 here.
	 */
	public static final int [] ATTRS_v1 = {16842948,
			16842960,
			16842972,
			16842996,
			16842997,
			16842999,
			16843000,
			16843001,
			16843002,
			16843039,
			16843040,
			16843071,
			16843072,
			16843189,
			16843190,
			16843551,
			16843552,
			16843553,
			16843554,
			16843555,
			16843556,
			16843557,
			16843558,
			16843559,
			16843560,
			16843701,
			16843702,
			16843770,
			16843840,
			2130968641,
			2130968642,
			2130968682,
			2130968683,
			2130968684,
			2130968750,
			2130968848,
			2130968852,
			2130968853,
			2130968920,
			2130968939,
			2130969016,
			2130969017,
			2130969018,
			2130969019,
			2130969020,
			2130969021,
			2130969022,
			2130969023,
			2130969024,
			2130969025,
			2130969026,
			2130969027,
			2130969028,
			2130969030,
			2130969031,
			2130969032,
			2130969033,
			2130969034,
			2130969055,
			2130969157,
			2130969158,
			2130969159,
			2130969160,
			2130969161,
			2130969162,
			2130969163,
			2130969164,
			2130969165,
			2130969166,
			2130969167,
			2130969168,
			2130969169,
			2130969170,
			2130969171,
			2130969172,
			2130969173,
			2130969174,
			2130969176,
			2130969177,
			2130969178,
			2130969179,
			2130969180,
			2130969181,
			2130969182,
			2130969183,
			2130969184,
			2130969185,
			2130969186,
			2130969187,
			2130969188,
			2130969189,
			2130969190,
			2130969191,
			2130969192,
			2130969193,
			2130969194,
			2130969195,
			2130969196,
			2130969197,
			2130969199,
			2130969200,
			2130969201,
			2130969202,
			2130969204,
			2130969205,
			2130969206,
			2130969207,
			2130969208,
			2130969209,
			2130969210,
			2130969211,
			2130969212,
			2130969215,
			2130969222,
			2130969350,
			2130969351,
			2130969411,
			2130969419,
			2130969428,
			2130969462,
			2130969747,
			2130969749 
	};

	public static final int [] ATTRS_w1 = {2130969139, 2130969587};

	/**
	 * Seven entries. 2130969150 to 2130969152 precede the run shared by ATTRS_s1, and 2130969203,
	 * 2130969213 and 2130969214 are values missing from that run there.
	 */
	public static final int [] ATTRS_x1 = {16842931,
			2130969150,
			2130969151,
			2130969152,
			2130969203,
			2130969213,
			2130969214 
	};

	/**
	 * Eleven entries. The run 2130968895 to 2130968904 skips 2130968901, which appears in ATTRS_a.
	 */
	public static final int [] ATTRS_y1 = {2130968651,
			2130968895,
			2130968896,
			2130968897,
			2130968898,
			2130968899,
			2130968900,
			2130968902,
			2130968903,
			2130968904,
			2130969313 
	};

	public static final int [] ATTRS_z1 = {2130968649,
			2130968650,
			2130968675,
			2130968814,
			2130968944,
			2130969051,
			2130969558,
			2130969693 
	};

	public static final int [] ATTRS_A1 = {2130968810,
			2130968959,
			2130968997,
			2130969065,
			2130969531,
			2130969545 
	};

	/**
	 * Two entries. ATTRS_U1 holds only the first of them, 2130968685.
	 */
	public static final int [] ATTRS_B1 = {2130968685, 2130968686};

	/**
	 * 17 entries, with the one small value at position 0. The ATTRS_F3 pair sits at positions 13
	 * and 14.
	 */
	public static final int [] ATTRS_E1 = {16842766,
			2130968670,
			2130968671,
			2130968699,
			2130968959,
			2130968975,
			2130969005,
			2130969006,
			2130969065,
			2130969077,
			2130969305,
			2130969453,
			2130969484,
			2130969516,
			2130969520,
			2130969531,
			2130969759 
	};

	public static final int [] ATTRS_U1 = {2130968685};

	public static final int [] ATTRS_W1 = {2130969128, 2130969228};

	/**
	 * Seven consecutive values, 2130969037 to 2130969043. Each value's position is therefore the
	 * value minus 2130969037; for example, 2130969040 is at position 3.
	 */
	public static final int [] ATTRS_Z1 = {2130969037,
			2130969038,
			2130969039,
			2130969040,
			2130969041,
			2130969042,
			2130969043 
	};

	public static final int [] ATTRS_a2 = {16844082,
			16844083,
			16844095,
			16844143,
			16844144,
			2130969035,
			2130969044,
			2130969045,
			2130969046,
			2130969754 
	};

	public static final int [] ATTRS_b2 = {16843017, 16843264, 2130969048};

	/**
	 * Twelve entries, all from the smaller value range.
	 */
	public static final int [] ATTRS_f2 = {16843165,
			16843166,
			16843169,
			16843170,
			16843171,
			16843172,
			16843265,
			16843275,
			16844048,
			16844049,
			16844050,
			16844051 
	};

	public static final int [] ATTRS_g2 = {16843173, 16844052};

	/**
	 * 14 entries, positions 0 to 13. The run 2130969093 to 2130969096 occupies positions 5 to 8.
	 */
	public static final int [] ATTRS_h2 = {2130968639,
			2130968696,
			2130968716,
			2130968871,
			2130968892,
			2130969093,
			2130969094,
			2130969095,
			2130969096,
			2130969394,
			2130969486,
			2130969487,
			2130969491,
			2130969774 
	};

	public static final int [] ATTRS_i2 = {2130969396, 2130969398, 2130969399, 2130969402};

	/**
	 * 19 entries. The ten consecutive values 16843551 to 16843560 fill positions 0 to 9. ATTRS_k2
	 * and ATTRS_m2 keep 16843551 but skip 16843552 and 16843553.
	 */
	public static final int [] ATTRS_j2 = {16843551,
			16843552,
			16843553,
			16843554,
			16843555,
			16843556,
			16843557,
			16843558,
			16843559,
			16843560,
			16843770,
			16843840,
			2130968894,
			2130969050,
			2130969350,
			2130969352,
			2130969745,
			2130969747,
			2130969749 
	};

	/**
	 * 21 entries. It matches ATTRS_m2 in its first 16 positions and then holds 2130969776 to
	 * 2130969780, where ATTRS_m2 holds 2130969775 to 2130969779. So position 16 yields 2130969776
	 * here and 2130969775 there, and 2130969780 exists only here.
	 */
	public static final int [] ATTRS_k2 = {16843551,
			16843554,
			16843555,
			16843556,
			16843557,
			16843558,
			16843559,
			16843560,
			16843770,
			16843840,
			2130968894,
			2130969050,
			2130969350,
			2130969352,
			2130969747,
			2130969749,
			2130969776,
			2130969777,
			2130969778,
			2130969779,
			2130969780 
	};

	/**
	 * Twelve entries. 2130969413 to 2130969416 are consecutive at positions 6 to 9.
	 */
	public static final int [] ATTRS_l2 = {2130968894,
			2130968939,
			2130969050,
			2130969137,
			2130969352,
			2130969411,
			2130969413,
			2130969414,
			2130969415,
			2130969416,
			2130969551,
			2130969747 
	};

	/**
	 * The counterpart of ATTRS_k2, shifted down by one in its last five values. The two arrays
	 * agree on positions 0 to 15 only.
	 */
	public static final int [] ATTRS_m2 = {16843551,
			16843554,
			16843555,
			16843556,
			16843557,
			16843558,
			16843559,
			16843560,
			16843770,
			16843840,
			2130968894,
			2130969050,
			2130969350,
			2130969352,
			2130969747,
			2130969749,
			2130969775,
			2130969776,
			2130969777,
			2130969778,
			2130969779 
	};

	/**
	 * 13 entries, all from the larger value range.
	 */
	public static final int [] ATTRS_n2 = {2130969050,
			2130969352,
			2130969353,
			2130969354,
			2130969384,
			2130969386,
			2130969387,
			2130969751,
			2130969752,
			2130969753,
			2130969769,
			2130969770,
			2130969771 
	};

	/**
	 * 76 entries, positions 0 to 75. The dense 2130969157 run here lacks 2130969191, which appears
	 * in ATTRS_w4. The last four values, 2130969303 to 2130969320, appear in no other array here.
	 */
	public static final int [] ATTRS_o2 = {16842948,
			16842996,
			16842997,
			16842999,
			16843000,
			16843001,
			16843002,
			16843701,
			16843702,
			2130968682,
			2130968683,
			2130968684,
			2130968750,
			2130968852,
			2130968853,
			2130969055,
			2130969157,
			2130969158,
			2130969159,
			2130969160,
			2130969161,
			2130969162,
			2130969163,
			2130969164,
			2130969165,
			2130969166,
			2130969167,
			2130969168,
			2130969169,
			2130969170,
			2130969171,
			2130969172,
			2130969173,
			2130969174,
			2130969175,
			2130969176,
			2130969177,
			2130969178,
			2130969179,
			2130969180,
			2130969181,
			2130969182,
			2130969183,
			2130969184,
			2130969185,
			2130969186,
			2130969187,
			2130969188,
			2130969189,
			2130969190,
			2130969192,
			2130969193,
			2130969194,
			2130969195,
			2130969196,
			2130969197,
			2130969198,
			2130969199,
			2130969200,
			2130969201,
			2130969202,
			2130969204,
			2130969205,
			2130969206,
			2130969207,
			2130969208,
			2130969209,
			2130969210,
			2130969211,
			2130969212,
			2130969215,
			2130969222,
			2130969303,
			2130969308,
			2130969316,
			2130969320 
	};

	/**
	 * Nine entries. 2130968932 also appears in ATTRS_a at position 11.
	 */
	public static final int [] ATTRS_p2 = {16842927,
			16842948,
			16843046,
			16843047,
			16843048,
			2130968932,
			2130968934,
			2130969310,
			2130969530 
	};

	public static final int [] ATTRS_q2 = {16842931,
			16842996,
			16842997,
			16843137 
	};

	public static final int [] ATTRS_r2 = {2130969097, 2130969101};

	public static final int [] ATTRS_s2 = {16843436, 16843437};

	/**
	 * Four consecutive values, 2130968663 to 2130968666, so each position is the value minus
	 * 2130968663.
	 */
	public static final int [] ATTRS_t2 = {2130968663,
			2130968664,
			2130968665,
			2130968666 
	};

	/**
	 * Five consecutive values, 2130969270 to 2130969274, at positions 0 to 4.
	 */
	public static final int [] ATTRS_u2 = {2130969270,
			2130969271,
			2130969272,
			2130969273,
			2130969274 
	};

	/**
	 * A single value. 16843296 also sits at position 2 of ATTRS_H4.
	 */
	public static final int [] ATTRS_v2 = {16843296};

	/**
	 * 21 entries. 16843191 to 16843194 at positions 1 to 4 are also the first four values of
	 * ATTRS_e3.
	 */
	public static final int [] ATTRS_x2 = {16842964,
			16843191,
			16843192,
			16843193,
			16843194,
			16843237,
			2130968670,
			2130968671,
			2130968880,
			2130968959,
			2130969078,
			2130969080,
			2130969081,
			2130969082,
			2130969085,
			2130969086,
			2130969484,
			2130969516,
			2130969520,
			2130969590,
			2130969591 
	};

	public static final int [] ATTRS_R2 = {2130968756, 2130969513, 2130969550};

	public static final int [] ATTRS_V2 = {16843277,
			2130968907,
			2130968908,
			2130968909,
			2130968910,
			2130969380,
			2130969467,
			2130969792,
			2130969793,
			2130969794
	};

	/**
	 * Ten entries. Its first four match positions 1 to 4 of ATTRS_x2, so the same value sits one
	 * position lower here.
	 */
	public static final int [] ATTRS_e3 = {16843191,
			16843192,
			16843193,
			16843194,
			2130969112,
			2130969121,
			2130969122,
			2130969129,
			2130969130,
			2130969134 
	};

	/**
	 * Twelve entries. The last two, 2130969590 and 2130969591, are also the last two of ATTRS_x2
	 * and ATTRS_T4.
	 */
	public static final int [] ATTRS_p3 = {16843237,
			2130968735,
			2130968758,
			2130968760,
			2130968761,
			2130968762,
			2130969484,
			2130969516,
			2130969520,
			2130969584,
			2130969590,
			2130969591 
	};

	/**
	 * Holds the same two values as ATTRS_C3, as a separate array object. ATTRS_P5 holds the second
	 * value alone.
	 */
	public static final int [] ATTRS_z3 = {2130968730, 2130969761};

	public static final int [] ATTRS_C3 = {2130968730, 2130969761};

	/**
	 * Two entries. This pair also appears inside ATTRS_O, ATTRS_j0, ATTRS_E1, ATTRS_x2, ATTRS_p3,
	 * ATTRS_r4, ATTRS_T4 and ATTRS_L6, at a different position in each.
	 */
	public static final int [] ATTRS_F3 = {2130969516, 2130969520};

	/**
	 * Differs from ATTRS_M3 only at position 0; positions 1 and 2 hold the same values in both.
	 */
	public static final int [] ATTRS_I3 = {16843958, 16844159, 2130969227};

	public static final int [] ATTRS_M3 = {16842804, 16844159, 2130969227};

	public static final int [] ATTRS_Q3 = {2130968798, 2130969138};

	public static final int [] ATTRS_R3 = {2130969373, 2130969595, 2130969713};

	public static final int [] ATTRS_V3 = {16842766,
			16842960,
			16843156,
			16843230,
			16843231,
			16843232 
	};

	/**
	 * 23 entries. 13 small values fill positions 0 to 12, and the larger range starts at position
	 * 13.
	 */
	public static final int [] ATTRS_W3 = {16842754,
			16842766,
			16842960,
			16843014,
			16843156,
			16843230,
			16843231,
			16843233,
			16843234,
			16843235,
			16843236,
			16843237,
			16843375,
			2130968592,
			2130968612,
			2130968614,
			2130968638,
			2130968856,
			2130969085,
			2130969086,
			2130969383,
			2130969528,
			2130969731
	};

	public static final int [] ATTRS_X3 = {16842926,
			16843052,
			16843053,
			16843054,
			16843055,
			16843056,
			16843057,
			2130969452,
			2130969592 
	};

	/**
	 * Six consecutive values, 2130969321 to 2130969326, at positions 0 to 5.
	 */
	public static final int [] ATTRS_Y3 = {2130969321,
			2130969322,
			2130969323,
			2130969324,
			2130969325,
			2130969326 
	};

	public static final int [] ATTRS_Z3 = {2130968641,
			2130968642,
			2130968939,
			2130969349,
			2130969351,
			2130969411,
			2130969460,
			2130969461,
			2130969462,
			2130969747 
	};

	public static final int [] ATTRS_a4 = {2130969385, 2130969388};

	public static final int [] ATTRS_b4 = {2130968646,
			2130968893,
			2130969147,
			2130969327,
			2130969350,
			2130969532 
	};

	public static final int [] ATTRS_c4 = {2130968911, 2130969148};

	/**
	 * Three consecutive values, 2130969644 to 2130969646.
	 */
	public static final int [] ATTRS_d4 = {2130969644,
			2130969645,
			2130969646 
	};

	public static final int [] ATTRS_e4 = {2130968670,
			2130968959,
			2130969111,
			2130969116,
			2130969117,
			2130969120,
			2130969132,
			2130969133,
			2130969134,
			2130969143,
			2130969311 
	};

	/**
	 * Both values, 2130969058 and 2130969311, also appear in ATTRS_r4, at positions 4 and 20.
	 */
	public static final int [] ATTRS_q4 = {2130969058, 2130969312};

	/**
	 * 23 entries, positions 0 to 22. 2130969121 to 2130969127 run consecutively at positions 11 to
	 * 17.
	 */
	public static final int [] ATTRS_r4 = {16842964,
			16842973,
			16843039,
			2130968959,
			2130969058,
			2130969111,
			2130969113,
			2130969115,
			2130969116,
			2130969117,
			2130969118,
			2130969121,
			2130969122,
			2130969123,
			2130969124,
			2130969125,
			2130969126,
			2130969127,
			2130969131,
			2130969134,
			2130969311,
			2130969516,
			2130969520 
	};

	public static final int [] ATTRS_s4 = {2130968795, 2130969642};

	/**
	 * 19 entries. 2130969566 to 2130969570 are consecutive at positions 11 to 15.
	 */
	public static final int [] ATTRS_t4 = {2130968652,
			2130968936,
			2130968937,
			2130968938,
			2130969226,
			2130969298,
			2130969307,
			2130969355,
			2130969378,
			2130969390,
			2130969485,
			2130969566,
			2130969567,
			2130969568,
			2130969569,
			2130969570,
			2130969732,
			2130969733,
			2130969734 
	};

	public static final int [] ATTRS_u4 = {16843126, 16843465, 2130969393};

	public static final int [] ATTRS_v4 = {2130969581};

	/**
	 * Five entries. 2130969191 at position 2 is the value missing from the dense run in ATTRS_o2.
	 */
	public static final int [] ATTRS_w4 = {16842972,
			16843551,
			2130969191,
			2130969350,
			2130969772 
	};

	/**
	 * A single value. 2130969293 also sits in the middle of ATTRS_k1.
	 */
	public static final int [] ATTRS_x4 = {2130969293};

	public static final int [] ATTRS_z4 = {2130969318, 2130969765};

	public static final int [] ATTRS_C4 = {2130969395, 2130969401};

	public static final int [] ATTRS_D4 = {16842948,
			16842987,
			16842993,
			2130969007,
			2130969008,
			2130969009,
			2130969010,
			2130969011,
			2130969149,
			2130969483,
			2130969557,
			2130969572 
	};

	public static final int [] ATTRS_E4 = {2130969106};

	public static final int [] ATTRS_F4 = {2130968692};

	/**
	 * 17 entries. The four smaller values occupy positions 0 to 3.
	 */
	public static final int [] ATTRS_H4 = {16842970,
			16843039,
			16843296,
			16843364,
			2130968800,
			2130968847,
			2130968913,
			2130969053,
			2130969087,
			2130969146,
			2130969463,
			2130969464,
			2130969502,
			2130969503,
			2130969593,
			2130969602,
			2130969773 
	};

	/**
	 * Ten entries over 2130968875 to 2130968885, with 2130968880 absent. So up to position 4 each
	 * position is the value minus 2130968875, and from position 5 it is one less than that.
	 */
	public static final int [] ATTRS_I4 = {2130968875,
			2130968876,
			2130968877,
			2130968878,
			2130968879,
			2130968881,
			2130968882,
			2130968883,
			2130968884,
			2130968885 
	};

	/**
	 * Eleven entries, opening with the full run 2130968863 to 2130968869 at positions 0 to 6.
	 */
	public static final int [] ATTRS_T4 = {2130968863,
			2130968864,
			2130968865,
			2130968866,
			2130968867,
			2130968868,
			2130968869,
			2130969516,
			2130969520,
			2130969590,
			2130969591
	};

	/**
	 * 22 entries. The five smaller values fill positions 0 to 4.
	 */
	public static final int [] ATTRS_d5 = {16842766,
			16842788,
			16843078,
			16843486,
			16843487,
			2130969056,
			2130969057,
			2130969141,
			2130969142,
			2130969694,
			2130969695,
			2130969696,
			2130969697,
			2130969698,
			2130969702,
			2130969703,
			2130969704,
			2130969708,
			2130969737,
			2130969738,
			2130969739,
			2130969741 
	};

	public static final int [] ATTRS_z5 = {2130969553,
			2130969554,
			2130969555 
	};

	public static final int [] ATTRS_A5 = {16843039,
			2130968613,
			2130968643,
			2130968667,
			2130968670,
			2130968671,
			2130968959,
			2130969299 
	};

	public static final int [] ATTRS_J5 = {16842930,
			16843126,
			16843131,
			16843362,
			2130969436 
	};

	public static final int [] ATTRS_K5 = {16842960, 2130968854};

	/**
	 * Same values and order as ATTRS_h, held as a separate array.
	 */
	public static final int [] ATTRS_L5 = {16843036,
			16843156,
			16843157,
			16843158,
			16843532,
			16843533 
	};

	public static final int [] ATTRS_M5 = {16843161};

	public static final int [] ATTRS_N5 = {2130968914};

	/**
	 * 14 entries. The three smaller values fill positions 0 to 2.
	 */
	public static final int [] ATTRS_O5 = {16843044,
			16843045,
			16843074,
			2130969534,
			2130969565,
			2130969607,
			2130969608,
			2130969612,
			2130969699,
			2130969700,
			2130969701,
			2130969736,
			2130969743,
			2130969744 
	};

	public static final int [] ATTRS_P5 = {2130969761};

	public static final int [] ATTRS_Q5 = {16842754, 16842994, 16843087};

	/**
	 * 26 entries. Positions 0 to 22 hold 2130969615 to 2130969637, so there a position equals the
	 * value minus 2130969615. 2130969638 is absent, so from position 23 the offset is 2130969616;
	 * for example, position 23 holds 2130969639.
	 */
	public static final int [] ATTRS_U5 = {2130969615,
			2130969616,
			2130969617,
			2130969618,
			2130969619,
			2130969620,
			2130969621,
			2130969622,
			2130969623,
			2130969624,
			2130969625,
			2130969626,
			2130969627,
			2130969628,
			2130969629,
			2130969630,
			2130969631,
			2130969632,
			2130969633,
			2130969634,
			2130969635,
			2130969636,
			2130969637,
			2130969639,
			2130969640,
			2130969641
	};

	/**
	 * 16 entries. The twelve smaller values fill positions 0 to 11, and the four larger ones are
	 * the tail shared with ATTRS_A.
	 */
	public static final int [] ATTRS_v6 = {16842901,
			16842902,
			16842903,
			16842904,
			16842906,
			16842907,
			16843105,
			16843106,
			16843107,
			16843108,
			16843692,
			16844165,
			2130969036,
			2130969045,
			2130969647,
			2130969681 
	};

	public static final int [] ATTRS_J6 = {2130969679};

	/**
	 * 65 entries, positions 0 to 64. This is exactly long enough for the largest position
	 * constant, ATTR_W7 = 64, which reaches its last value, 2130969601.
	 */
	public static final int [] ATTRS_L6 = {16842766,
			16842906,
			16843039,
			16843071,
			16843088,
			2130968705,
			2130968706,
			2130968707,
			2130968708,
			2130968709,
			2130968710,
			2130968711,
			2130968712,
			2130968713,
			2130968714,
			2130968715,
			2130968886,
			2130968887,
			2130968888,
			2130968889,
			2130968890,
			2130968891,
			2130968967,
			2130968968,
			2130968969,
			2130968970,
			2130968971,
			2130968972,
			2130968979,
			2130968980,
			2130968981,
			2130968982,
			2130968983,
			2130968984,
			2130968985,
			2130968989,
			2130969060,
			2130969061,
			2130969062,
			2130969063,
			2130969070,
			2130969071,
			2130969072,
			2130969073,
			2130969406,
			2130969407,
			2130969408,
			2130969409,
			2130969410,
			2130969421,
			2130969422,
			2130969423,
			2130969449,
			2130969450,
			2130969451,
			2130969516,
			2130969520,
			2130969576,
			2130969577,
			2130969578,
			2130969579,
			2130969580,
			2130969599,
			2130969600,
			2130969601
	};

	public static final int [] ATTRS_X7 = {16842804, 2130968973, 2130968974};

	/**
	 * 30 entries, positions 0 to 29. 2130969716 to 2130969723 are consecutive at positions 22 to
	 * 29.
	 */
	public static final int [] ATTRS_b8 = {16842927,
			16843072,
			2130968724,
			2130968808,
			2130968809,
			2130968857,
			2130968858,
			2130968859,
			2130968860,
			2130968861,
			2130968862,
			2130969246,
			2130969247,
			2130969300,
			2130969311,
			2130969371,
			2130969372,
			2130969436,
			2130969594,
			2130969596,
			2130969597,
			2130969712,
			2130969716,
			2130969717,
			2130969718,
			2130969719,
			2130969720,
			2130969721,
			2130969722,
			2130969723
	};

	public static final int [] ATTRS_c8 = {16842804,
			16842965,
			16842998,
			16843071,
			16843072,
			16843087,
			2130968670 
	};

	/**
	 * Twelve entries. 16843552 to 16843560 fill positions 0 to 8, one position lower than the same
	 * values in ATTRS_j2.
	 */
	public static final int [] ATTRS_k8 = {16843552,
			16843553,
			16843554,
			16843555,
			16843556,
			16843557,
			16843558,
			16843559,
			16843560,
			16843770,
			16843840,
			2130969745 
	};

	/**
	 * Eleven entries. 16842960 at position 0 also starts ATTRS_q8 and ATTRS_K5.
	 */
	public static final int [] ATTRS_l8 = {16842960,
			2130968659,
			2130968850,
			2130968851,
			2130968954,
			2130969148,
			2130969347,
			2130969411,
			2130969574,
			2130969746,
			2130969748 
	};

	/**
	 * Five entries. 2130968854 at position 0 is also the second value of ATTRS_K5.
	 */
	public static final int [] ATTRS_m8 = {2130968854,
			2130969476,
			2130969477,
			2130969478,
			2130969479 
	};

	public static final int [] ATTRS_n8 = {16842752,
			16842970,
			2130969397,
			2130969400,
			2130969691 
	};

	/**
	 * Three entries. 2130968670 and 2130968671 also appear as a pair in ATTRS_E1, ATTRS_x2 and
	 * ATTRS_A5.
	 */
	public static final int [] ATTRS_o8 = {16842964, 2130968670, 2130968671};

	public static final int [] ATTRS_p8 = {16842948};

	/**
	 * Three entries, the last array in the class. 16842994 also begins ATTRS_g and sits at
	 * position 1 of ATTRS_Q5.
	 */
	public static final int [] ATTRS_q8 = {16842960, 16842994, 16842995};
}
