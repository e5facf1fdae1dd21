package model.patchmodel;

public class PatchType
{
}
