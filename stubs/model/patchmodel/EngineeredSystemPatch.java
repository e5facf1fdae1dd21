package model.patchmodel;

public class EngineeredSystemPatch extends PatchPackage
{
}
