/*
 * Runnable that, when com.baidu.frontia.base.b.a.b accepts b.a_4, calls p.access$5700 with the
 * stored flag and clears b.c_3; otherwise it logs.
 */
package com.baidu.android.pushservice.f;

class q implements Runnable{

	final p b;
	final boolean a_4;
	
	q(p sender, boolean force){
		this.b = sender;
		this.a_4 = force;
	}
	
	@Override
	public void run() {
		if (!com.baidu.frontia.base.b.a.b(b.a_4)) {
			com.baidu.frontia.base.a.a.a.d("Statistics-BaseSender", "Network is not reachable!");
		} else {
			p.access$5700(b, a_4);
			
			b.c_3 = false;
		}
		
	}

}
