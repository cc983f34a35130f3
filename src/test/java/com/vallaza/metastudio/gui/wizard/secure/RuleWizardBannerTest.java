package com.vallaza.metastudio.gui.wizard.secure;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.vallaza.metastudio.gui.util.ImageLoader;

import javax.swing.ImageIcon;

import org.junit.jupiter.api.Test;

/**
 * G1: the Add Rule and Edit Rule wizards (647x600) give their banner a 640x80 slot; a taller banner
 * pushes the table and column lists of the picker pages out of the wizard.
 */
class RuleWizardBannerTest {

	@Test
	void bannersFitTheSlotTheWizardPagesGiveThem() {
		for (String name : new String[] { "edm1", "edm2", "edm3", "edm4", "edm5", "edm6", "edm7", "edm8", "m1", "m2", "m3", "m4" }) {
			ImageIcon banner = ImageLoader.getImageIcon("metro", name + ".jpg");
			assertTrue(banner.getIconWidth() <= 640 && banner.getIconHeight() <= 80,
					name + " is " + banner.getIconWidth() + "x" + banner.getIconHeight());
		}
	}
}
