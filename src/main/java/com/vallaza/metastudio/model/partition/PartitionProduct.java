/*
 * Represents the partition product, id 30 with short name "PAR", as a Product. The no-argument
 * constructor stores itself in the public static instance, which getInstance creates on first use.
 * isEnabled checks whether id 30 is among the model's tool products.
 */
package com.vallaza.metastudio.model.partition;

import com.vallaza.metastudio.model.Model;
import com.vallaza.metastudio.model.ModelObject;
import com.vallaza.metastudio.model.am.Application;
import com.vallaza.metastudio.model.am.Product;

import java.util.ArrayList;

public class PartitionProduct extends Product
{
	public static PartitionProduct instance = null;

	public PartitionProduct(Application parent, long id, String shortName, String displayName)
	{
		super(parent, id, shortName, displayName);
	}

	public PartitionProduct()
	{
		this(null, 30L, "PAR", "Informia Partition");

		instance = this;
	}

	@Override
	public Product cloneForParent(Application parent)
	{
		PartitionProduct clone = new PartitionProduct(parent, getIdAsInt(), getName(), getDescription());

		// The clone starts with an empty child list only when the parent reports isCreated.
		if (parent.isCreated())
			clone.setChildren(new ArrayList<>());

		return clone;
	}

	public static PartitionProduct getInstance()
	{
		if (instance == null)
			new PartitionProduct();
		return instance;
	}

	public static boolean isEnabled()
	{
		return (ModelObject.getObjectById(30L, Model.getInstance().getToolProducts()) != null);
	}
}
