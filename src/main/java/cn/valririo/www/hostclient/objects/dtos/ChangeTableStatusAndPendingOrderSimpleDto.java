package cn.valririo.www.hostclient.objects.dtos;

public class ChangeTableStatusAndPendingOrderSimpleDto {
}
